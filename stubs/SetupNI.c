/* Stand-in for SetupNI.dll, the maker's Windows library behind SetupUpdate, ISetupPlayer and
   ISetupEther, which can't be had: a small JNI library built by gcc under the name the applet asks for.
   Paths are built as the applet builds them, user.home + "\\" + name. The installed Setup's version
   and path are kept in user.home + "\\Setup.ver". The int fields of the Java objects hold indexes
   into the table eth[]; slot 0 stays unused. */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>

#define MAXE 64
#define MAXP 32
extern char **environ;
static struct ether { int player, n, err; pid_t pid; char *url, *prop[MAXP]; } eth[MAXE];
static int players, asked[4];

static char *str(JNIEnv *env, jstring s){
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig){
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

static int geti(JNIEnv *env, jobject o, const char *name){ return (*env)->GetIntField(env, o, fid(env, o, name, "I")); }
static void seti(JNIEnv *env, jobject o, const char *name, int v){ (*env)->SetIntField(env, o, fid(env, o, name, "I"), v); }
static struct ether *self(JNIEnv *env, jobject o){ return &eth[geti(env, o, "pSetupEther")]; }

static FILE *verfile(JNIEnv *env, const char *mode){
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	char *home = str(env, (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "user.home")));
	char path[4096];
	snprintf(path, sizeof path, "%s\\Setup.ver", home);
	free(home);
	return fopen(path, mode);
}

/* 1 and the installed Setup's version and path, or 0 when no Setup is installed */
static int installed(JNIEnv *env, int v[4], char exe[4096]){
	FILE *f = verfile(env, "r");
	int ok = f && fscanf(f, "%d,%d,%d,%d %4095[^\n]", &v[0], &v[1], &v[2], &v[3], exe) == 5;
	if(f) fclose(f);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_SetupUpdate_NeedToUpdate(JNIEnv *env, jobject o, jstring ver){
	int have[4], i;
	char exe[4096], *s = str(env, ver);
	memset(asked, 0, sizeof asked);
	sscanf(s, "%d,%d,%d,%d", &asked[0], &asked[1], &asked[2], &asked[3]);
	free(s);
	if(!installed(env, have, exe)) return JNI_TRUE;
	for(i = 0; i < 4; i++) if(have[i] != asked[i]) return have[i] < asked[i];
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_SetupUpdate_InstallSetupExe(JNIEnv *env, jobject o, jstring dir){
	char exe[4096], *d = str(env, dir);
	FILE *f;
	snprintf(exe, sizeof exe, "%s\\Setup.exe", d);
	free(d);
	if(chmod(exe, 0755) || !(f = verfile(env, "w"))) return JNI_FALSE;
	fprintf(f, "%d,%d,%d,%d\n%s\n", asked[0], asked[1], asked[2], asked[3], exe);
	fclose(f);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_ISetupPlayer_Initialize(JNIEnv *env, jobject o){
	int v[4];
	char exe[4096];
	if(!installed(env, v, exe)) return 1;
	seti(env, o, "pSetupPlayer", ++players);
	return 0;
}

JNIEXPORT void JNICALL Java_ISetupPlayer_Finalize(JNIEnv *env, jobject o){
	int p = geti(env, o, "pSetupPlayer"), i, k;
	for(i = 1; i < MAXE; i++) if(eth[i].url && eth[i].player == p){
		for(k = 0; k < eth[i].n; k++) free(eth[i].prop[k]);
		free(eth[i].url);
		memset(&eth[i], 0, sizeof eth[i]);
	}
	seti(env, o, "pSetupPlayer", 0);
}

JNIEXPORT jobject JNICALL Java_ISetupPlayer_Open(JNIEnv *env, jobject o, jstring url){
	jobject e;
	int i = 1;
	while(i < MAXE && eth[i].url) i++;
	if(!url || !(*env)->GetStringUTFLength(env, url) || i == MAXE){
		seti(env, o, "nLastError", 1);
		return NULL;
	}
	eth[i].url = str(env, url);
	eth[i].player = geti(env, o, "pSetupPlayer");
	e = (*env)->AllocObject(env, (*env)->FindClass(env, "ISetupEther"));
	(*env)->SetObjectField(env, e, fid(env, e, "URL", "Ljava/lang/String;"), url);
	seti(env, e, "pSetupEther", i);
	seti(env, o, "nLastError", 0);
	return e;
}

/* index of the key's "key=value" text among the ether's properties, or e->n */
static int find(struct ether *e, const char *key){
	int i = 0, len = strlen(key);
	while(i < e->n && (strncmp(e->prop[i], key, len) || e->prop[i][len] != '=')) i++;
	return i;
}

static jint set(JNIEnv *env, jobject o, jstring key, const char *val){
	struct ether *e = self(env, o);
	char *k = str(env, key);
	int i = find(e, k);
	if(i == MAXP){
		free(k);
		return e->err = 1;
	}
	if(i < e->n) free(e->prop[i]);
	else e->n++;
	e->prop[i] = malloc(strlen(k) + strlen(val) + 2);
	sprintf(e->prop[i], "%s=%s", k, val);
	free(k);
	return e->err = 0;
}

JNIEXPORT jint JNICALL Java_ISetupEther__1SetProperty__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jobject o, jstring key, jstring val){
	char *v = str(env, val);
	jint r = set(env, o, key, v);
	free(v);
	return r;
}

JNIEXPORT jint JNICALL Java_ISetupEther__1SetProperty__Ljava_lang_String_2Z(JNIEnv *env, jobject o, jstring key, jboolean val){
	return set(env, o, key, val ? "true" : "false");
}

JNIEXPORT jint JNICALL Java_ISetupEther__1SetProperty__Ljava_lang_String_2I(JNIEnv *env, jobject o, jstring key, jint val){
	char v[16];
	sprintf(v, "%d", (int)val);
	return set(env, o, key, v);
}

JNIEXPORT jint JNICALL Java_ISetupEther__1GetLastError(JNIEnv *env, jobject o){
	return self(env, o)->err;
}

JNIEXPORT jstring JNICALL Java_ISetupEther__1GetProperty(JNIEnv *env, jobject o, jstring key){
	struct ether *e = self(env, o);
	char *k = str(env, key);
	int i = find(e, k);
	free(k);
	if((e->err = i == e->n)) return NULL;
	return (*env)->NewStringUTF(env, strchr(e->prop[i], '=') + 1);
}

/* starts the installed Setup with the ether's URL and each property as key=value */
JNIEXPORT jint JNICALL Java_ISetupEther__1Play(JNIEnv *env, jobject o){
	struct ether *e = self(env, o);
	char exe[4096], *argv[MAXP + 3] = { exe, e->url };
	int v[4];
	if(!installed(env, v, exe)) return e->err = 1;
	memcpy(argv + 2, e->prop, e->n * sizeof(char *));
	return e->err = posix_spawn(&e->pid, exe, NULL, NULL, argv, environ);
}

JNIEXPORT jboolean JNICALL Java_ISetupEther__1IsPlaying(JNIEnv *env, jobject o){
	struct ether *e = self(env, o);
	e->err = 0;
	if(e->pid > 0 && waitpid(e->pid, NULL, WNOHANG) == 0) return JNI_TRUE;
	e->pid = 0;
	return JNI_FALSE;
}
