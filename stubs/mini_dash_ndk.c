/*
 * Stand-in for the game's native engine, lib_mini_dash_ndk.so, which is not in this repository and
 * is not rebuilt. It exports every native that the Java side calls, keeps what it is given, prints one
 * line a call on stderr (none for each frame or audio buffer) and hands those lines to the tests
 * through NativeLog.takeLines(). Its plain rules: ndkGameRender answers false once a pointer has gone
 * up inside the top-left 64x64 pixels (its quit corner); ndkGameUpdateAudioTrack fills the buffer with
 * a 440 Hz tone at the rate it was given.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define NATIVE(cls, name) JNICALL Java_com_torvono_##cls##_##name

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static char g_lines[1 << 16];
static size_t g_linesLen = 0;
static int g_sampleRate = 0;
static long g_tonePos = 0;
static volatile int g_quit = 0;

static void say( const char *fmt, ... )
{
	char line[2048];
	va_list args;
	va_start( args, fmt );
	vsnprintf( line, sizeof(line), fmt, args );
	va_end( args );
	pthread_mutex_lock( &g_lock );
	fprintf( stderr, "native: %s\n", line );
	if( g_linesLen + strlen(line) + 2 < sizeof(g_lines) )
		g_linesLen += sprintf( g_lines + g_linesLen, "%s\n", line );
	pthread_mutex_unlock( &g_lock );
}

// A null string is taken as empty
static void sayString( JNIEnv *env, const char *name, jstring str )
{
	const char *s = str ? (*env)->GetStringUTFChars( env, str, NULL ) : NULL;
	say( "%s %s", name, s ? s : "" );
	if( s )
		(*env)->ReleaseStringUTFChars( env, str, s );
}

JNIEXPORT jstring NATIVE(NativeLog, takeLines)( JNIEnv *env, jclass cls )
{
	pthread_mutex_lock( &g_lock );
	jstring lines = (*env)->NewStringUTF( env, g_lines );
	g_linesLen = 0;
	g_lines[0] = 0;
	pthread_mutex_unlock( &g_lock );
	return lines;
}

JNIEXPORT void NATIVE(TorvoNoEngineActivity, ndkGameSetActivityName)( JNIEnv *env, jclass cls, jstring name )
{
	g_quit = 0;		// a new game starts
	sayString( env, "ndkGameSetActivityName", name );
}

JNIEXPORT void NATIVE(TorvoNoEngineActivity, ndkGameNotifyAccelerometerEvent)( JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z )
{
	say( "ndkGameNotifyAccelerometerEvent %.2f %.2f %.2f", x, y, z );
}

JNIEXPORT void NATIVE(EngineGLSurfaceView, ndkGameSetAPKPath)( JNIEnv *env, jclass cls, jstring path )
{
	sayString( env, "ndkGameSetAPKPath", path );
}

JNIEXPORT void NATIVE(EngineGLSurfaceView, ndkGameSetSaveDirPath)( JNIEnv *env, jclass cls, jstring path )
{
	sayString( env, "ndkGameSetSaveDirPath", path );
}

JNIEXPORT void NATIVE(EngineGLSurfaceView, ndkGameNotifyPointerEvent)( JNIEnv *env, jclass cls, jint id, jint x, jint y, jint code )
{
	if( code == 2 && x < 64 && y < 64 )
		g_quit = 1;
	say( "ndkGameNotifyPointerEvent %d %d %d %d", id, x, y, code );
}

JNIEXPORT void NATIVE(EngineGLSurfaceView, ndkGameDestroy)( JNIEnv *env, jclass cls )
{
	say( "ndkGameDestroy" );
}

JNIEXPORT void NATIVE(EngineGLRenderer, ndkGameInit)( JNIEnv *env, jclass cls )
{
	say( "ndkGameInit" );
}

JNIEXPORT void NATIVE(EngineGLRenderer, ndkGameResize)( JNIEnv *env, jclass cls, jint w, jint h )
{
	say( "ndkGameResize %d %d", w, h );
}

JNIEXPORT jboolean NATIVE(EngineGLRenderer, ndkGameRender)( JNIEnv *env, jclass cls )
{
	return g_quit ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void NATIVE(EngineGLRenderer, ndkGameSetPaused)( JNIEnv *env, jclass cls, jint paused )
{
	say( "ndkGameSetPaused %d", paused );
}

JNIEXPORT void NATIVE(AudioTrackThread, ndkGameAudioSetSampleRate)( JNIEnv *env, jclass cls, jint rate )
{
	g_sampleRate = rate;
	say( "ndkGameAudioSetSampleRate %d", rate );
}

JNIEXPORT void NATIVE(AudioTrackThread, ndkGameUpdateAudioTrack)( JNIEnv *env, jclass cls, jshortArray buf, jint size )
{
	jshort *samples = (*env)->GetShortArrayElements( env, buf, NULL );
	for( jint i = 0; i < size; i++, g_tonePos++ )
		samples[i] = (jshort)( 8000 * sin( 2 * M_PI * 440 * g_tonePos / g_sampleRate ) );
	(*env)->ReleaseShortArrayElements( env, buf, samples, 0 );
}
