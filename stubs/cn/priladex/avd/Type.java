package cn.priladex.avd;

/** Stand-in for the engine's room module types (the one the project names). */
public enum Type { MWhiteboard }
