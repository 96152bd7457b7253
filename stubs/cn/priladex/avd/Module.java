package cn.priladex.avd;

/**
 * Stand-in for the engine's room module base (only what MWhiteboard uses). The stand-in builds no
 * module: Room.getModule answers null.
 */
public abstract class Module {
    protected final Room room;
    protected final Type type;
    protected long nativeobj;

    protected Module(Room room, Type type, long nativeobj) {
        this.room = room;
        this.type = type;
        this.nativeobj = nativeobj;
    }

    public void dispose() {
    }

    protected MUserManager getUserManager() {
        return MUserManager.getUserManager(room);
    }
}
