package cn.priladex.avd;

/**
 * Stand-in for the engine's audio module of a room (only the members the project calls). It keeps
 * the microphone and loudspeaker state; no audio is captured or played.
 */
public class MAudio {
    public interface Listener {
        void onOpenMicrophoneResult(int result);

        void onCloseMicrophoneResult(int result);
    }

    private final Room room;
    private Listener listener;
    private boolean microphoneOpen, handFree;

    MAudio(Room room) {
        this.room = room;
    }

    public static MAudio getAudio(Room room) {
        return room == null ? null : room.audio;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 0 when the room is joined; the result is also told to the listener. */
    public int openMicrophone() {
        return setMicrophone(true);
    }

    public int closeMicrophone() {
        return setMicrophone(false);
    }

    private int setMicrophone(final boolean open) {
        if (!room.joined) {
            return AVDEngine.ERR_ARGUMENT;
        }
        microphoneOpen = open;
        AVDEngine.post(() -> {
            if (listener != null) {
                if (open) {
                    listener.onOpenMicrophoneResult(0);
                } else {
                    listener.onCloseMicrophoneResult(0);
                }
            }
        });
        return 0;
    }

    public boolean isOpenMicrophone() {
        return microphoneOpen;
    }

    public void setHandFree(boolean on) {
        handFree = on;
    }

    public boolean isHandFree() {
        return handFree;
    }
}
