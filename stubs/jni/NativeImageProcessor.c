/*
 * Stand-in for the photo filter library's native part. EffectsActivity loads
 * libNativeImageProcessor when its class initializes; the stand-in's filters work in Java, so
 * this library only has to load.
 */
int NativeImageProcessor_loaded(void) {
    return 1;
}
