/* Stand-in for the app's native library libnative-blucon, which HomePageFragment loads with
 * System.loadLibrary("native-blucon"). The first commit declares no native method, so the library
 * only has to exist; the build compiles this empty one with gcc for the machine it runs on. */
int native_blucon_loaded = 1;
