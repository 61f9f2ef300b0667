/*
 * Stand-in for the device-side PTT engine libpoc that PocEngine loads. It talks to no server:
 * its world (groups, members, users and their accounts, notes pushed at login) comes from the data
 * file named by the environment variable POC_WORLD (stubs/data/world.txt), read at Init. Login
 * takes the user whose account and password were set, and lists that user's groups only. It calls
 * back into PocEngine's static methods on the caller's thread; talk is played back to the talker.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(name) JNICALL Java_com_jaltatix_car_PocEngine_##name
#define NONE 0xFFFFFFFFLL /* GetActiveGroupId when in no group */
#define TMP_ID 0x7FFFFFFFLL
#define CHUNK 3200        /* PlayData's largest chunk */
#define REC (5 * 16000)   /* the last 5 s of 8 kHz 16-bit talk */
#define TONE 1000         /* samples per character in EncodeTTS: 6.25 frames of Tts */
#define WRONG_LOGIN 1     /* ShowLoginView's reason for an unknown account or a wrong password */
enum { OFFLINE, LOGINING, ONLINE, LOGOUTING };

typedef struct { jlong id; char name[64]; int monitor; } Group;
typedef struct { int group; jlong id; int status; char name[64]; } Member;
typedef struct {
    jlong id; int type, granted, len; jbyte *data;
    char src[128], des[128], tel[32], time[32], url[256], auth[64];
} Note;
typedef struct { int kind; jlong id; char *data; int len; } Sent;
typedef struct { jlong id; char name[64], account[64], pwd[64]; } User;

/* The world from the data file, read again at each Init. */
static struct {
    jlong def; int gps, rate, privilege;
    Group groups[16]; int ngroups;
    Member members[128]; int nmembers;
    User users[32]; int nusers;
    Note notes[16]; int nnotes;
} W;

/* The session; Destroy puts it back as loaded. groups holds the world's indexes of the user's
 * groups; a group index (active among them) counts in that list, -1 for none. */
typedef struct {
    jlong self; char name[64]; int groups[16], ngroups;
    int state, active, pushed, running, recording, rec_len;
    int tmp, ntmp; Group tmpg; Member tmpm[8];
    char url[256], section[64], account[64], pwd[64], log[256];
    int attrs[4], init, lang, logtype, notemode, tts, closeptt, format, cmds, reports, voice;
    float lat, lng;
    Sent sent[32]; int nsent;
    const jbyte *play_buf; int play_pos, play_len;
} State;
static State S = { .active = -1 };
static jbyte rec[REC];

static void cb(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
    if ((*env)->ExceptionCheck(env))
        return;
    jclass c = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    if (m) {
        va_list ap;
        va_start(ap, sig);
        (*env)->CallStaticVoidMethodV(env, c, m, ap);
        va_end(ap);
    }
    (*env)->DeleteLocalRef(env, c);
}

/* No new string while a callback's exception is pending: cb then skips the call. */
static jstring str(JNIEnv *env, const char *s)
{
    return (*env)->ExceptionCheck(env) ? NULL : (*env)->NewStringUTF(env, s);
}

static void copy(char *dst, const char *src, size_t n) { snprintf(dst, n, "%s", src); }

static int keep(JNIEnv *env, jstring s, char *dst, size_t n)
{
    *dst = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        copy(dst, c, n);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return *dst != 0;
}

static Group *group(int gi)
{
    if (gi >= 0 && gi < S.ngroups)
        return &W.groups[S.groups[gi]];
    return S.tmp && gi == S.ngroups ? &S.tmpg : NULL;
}

static int world_group(jlong id)
{
    for (int i = 0; i < W.ngroups; i++)
        if (W.groups[i].id == id)
            return i;
    return -1;
}

static int group_index(jlong id)
{
    for (int i = 0; i < S.ngroups; i++)
        if (W.groups[S.groups[i]].id == id)
            return i;
    return -1;
}

static Member *member(int gi, int ui)
{
    if (S.tmp && gi == S.ngroups)
        return ui >= 0 && ui < S.ntmp ? &S.tmpm[ui] : NULL;
    if (gi < 0 || gi >= S.ngroups)
        return NULL;
    for (int i = 0; i < W.nmembers; i++)
        if (W.members[i].group == S.groups[gi] && ui-- == 0)
            return &W.members[i];
    return NULL;
}

static Member *user(jlong id)
{
    for (int i = 0; i < W.nmembers; i++)
        if (W.members[i].id == id)
            return &W.members[i];
    return NULL;
}

static Note *note(int index) { return index >= 0 && index < S.pushed ? &W.notes[index] : NULL; }

static Note *note_by_id(jlong id)
{
    for (int i = 0; i < S.pushed; i++)
        if (W.notes[i].id == id)
            return &W.notes[i];
    return NULL;
}

static int split(char *line, char **f, int max)
{
    int n = 0;
    char *p = line;
    line[strcspn(line, "\r\n")] = 0;
    f[n++] = p;
    while (n < max && (p = strchr(p, '|'))) {
        *p++ = 0;
        f[n++] = p;
    }
    for (int i = n; i < max; i++)
        f[i] = "";
    return n;
}

static void load(void)
{
    const char *path = getenv("POC_WORLD");
    FILE *fp = path ? fopen(path, "r") : NULL;
    char line[1024], *f[10];
    if (!fp)
        return;
    while (fgets(line, sizeof line, fp)) {
        if (line[0] == '#')
            continue;
        split(line, f, 10);
        if (!strcmp(f[0], "gps"))
            W.gps = atoi(f[1]);
        else if (!strcmp(f[0], "rate"))
            W.rate = atoi(f[1]);
        else if (!strcmp(f[0], "privilege"))
            W.privilege = atoi(f[1]);
        else if (!strcmp(f[0], "default"))
            W.def = atoll(f[1]);
        else if (!strcmp(f[0], "group") && W.ngroups < 16) {
            Group *g = &W.groups[W.ngroups++];
            g->id = atoll(f[1]);
            copy(g->name, f[2], sizeof g->name);
        } else if (!strcmp(f[0], "member") && W.nmembers < 128 && world_group(atoll(f[1])) >= 0) {
            Member *m = &W.members[W.nmembers++];
            m->group = world_group(atoll(f[1]));
            m->id = atoll(f[2]);
            m->status = atoi(f[3]);
            copy(m->name, f[4], sizeof m->name);
        } else if (!strcmp(f[0], "user") && W.nusers < 32) {
            User *u = &W.users[W.nusers++];
            u->id = atoll(f[1]);
            copy(u->name, f[2], sizeof u->name);
            copy(u->account, f[3], sizeof u->account);
            copy(u->pwd, f[4], sizeof u->pwd);
        } else if (!strcmp(f[0], "note") && W.nnotes < 16) {
            Note *n = &W.notes[W.nnotes++];
            n->id = atoll(f[1]);
            n->type = atoi(f[2]);
            copy(n->src, f[3], sizeof n->src);
            copy(n->des, f[4], sizeof n->des);
            copy(n->tel, f[5], sizeof n->tel);
            copy(n->time, f[6], sizeof n->time);
            copy(n->url, f[7], sizeof n->url);
            copy(n->auth, f[8], sizeof n->auth);
        }
    }
    fclose(fp);
}

static void free_world(void)
{
    for (int i = 0; i < W.nnotes; i++)
        free(W.notes[i].data);
    memset(&W, 0, sizeof W);
}

/* StartPlay, the data in chunks that Java pulls with GetAudioData, StopPlay. */
static void play(JNIEnv *env, jobject self, const jbyte *buf, int len)
{
    cb(env, self, "StartPlay", "()V");
    S.play_buf = buf;
    S.play_len = len;
    for (int pos = 0; pos < len; pos += CHUNK) {
        S.play_pos = pos;
        cb(env, self, "PlayData", "(I)V", len - pos < CHUNK ? len - pos : CHUNK);
    }
    S.play_buf = NULL;
    cb(env, self, "StopPlay", "()V");
}

static void keep_sent(int kind, jlong id, const void *data, int len)
{
    int i = 0;
    while (i < S.nsent && !(S.sent[i].kind == kind && S.sent[i].id == id))
        i++;
    if (i == 32)
        i = 31;
    else if (i == S.nsent)
        S.nsent++;
    free(S.sent[i].data);
    S.sent[i] = (Sent){ kind, id, malloc(len > 0 ? len : 1), len };
    if (len > 0)
        memcpy(S.sent[i].data, data, len);
}

static void drop_tmp(void)
{
    if (S.tmp && S.active == S.ngroups)
        S.active = -1;
    S.tmp = 0;
}

/* Task, settings */

JNIEXPORT void J(SetAttributes)(JNIEnv *env, jobject self, jint a, jint b, jint c, jint d)
{
    S.attrs[0] = a, S.attrs[1] = b, S.attrs[2] = c, S.attrs[3] = d;
}

JNIEXPORT jint J(Init)(JNIEnv *env, jobject self, jint zip)
{
    S.init = zip;
    free_world();
    load();
    return 0;
}

JNIEXPORT jint J(TaskRun)(JNIEnv *env, jobject self)
{
    S.running = 1;
    cb(env, self, "OpenPlay", "()V");
    cb(env, self, "TaskRunReturn", "()V");
    return 0;
}

JNIEXPORT jint J(TaskCancel)(JNIEnv *env, jobject self) { S.running = 0; return 0; }

JNIEXPORT jint J(Destroy)(JNIEnv *env, jobject self)
{
    for (int i = 0; i < S.nsent; i++)
        free(S.sent[i].data);
    free_world();
    S = (State){ .active = -1 };
    return 0;
}

JNIEXPORT jint J(SetLogType)(JNIEnv *env, jobject self, jint v) { S.logtype = v; return 0; }
JNIEXPORT jint J(SetLanguage)(JNIEnv *env, jobject self, jint v) { S.lang = v; return 0; }
JNIEXPORT jint J(SetPlayNoteMode)(JNIEnv *env, jobject self, jint v) { S.notemode = v; return 0; }
JNIEXPORT jint J(SetTTSStatus)(JNIEnv *env, jobject self, jint v) { S.tts = v; return 0; }
JNIEXPORT jint J(SetAudioFormat)(JNIEnv *env, jobject self, jint v) { S.format = v; return 0; }
JNIEXPORT void J(SetIsClosePtt)(JNIEnv *env, jobject self, jboolean v) { S.closeptt = v; }
JNIEXPORT void J(SetGps)(JNIEnv *env, jobject self, jfloat lat, jfloat lng) { S.lat = lat, S.lng = lng; }
JNIEXPORT void J(SendCmd)(JNIEnv *env, jobject self) { S.cmds++; }
JNIEXPORT jint J(ReportNote)(JNIEnv *env, jobject self) { S.reports++; return 0; }
JNIEXPORT jint J(StartVoice)(JNIEnv *env, jobject self) { S.voice = 1; return 0; }
JNIEXPORT jint J(StopVoice)(JNIEnv *env, jobject self) { S.voice = 0; return 0; }
JNIEXPORT jint J(LogPoc)(JNIEnv *env, jobject self, jstring log) { keep(env, log, S.log, sizeof S.log); return 0; }

JNIEXPORT jint J(SetUrl)(JNIEnv *env, jobject self, jstring url)
{
    return keep(env, url, S.url, sizeof S.url) ? 0 : -1;
}

JNIEXPORT jint J(SetParam)(JNIEnv *env, jobject self, jstring section, jstring account, jstring pwd)
{
    int ok = keep(env, section, S.section, sizeof S.section);
    ok &= keep(env, account, S.account, sizeof S.account);
    ok &= keep(env, pwd, S.pwd, sizeof S.pwd);
    return ok ? 0 : -1;
}

JNIEXPORT jint J(SetParamEncode)(JNIEnv *env, jobject self, jstring section, jstring account, jstring pwd)
{
    return Java_com_jaltatix_car_PocEngine_SetParam(env, self, section, account, pwd);
}

JNIEXPORT jstring J(GetUrl)(JNIEnv *env, jobject self) { return str(env, S.url); }
JNIEXPORT jstring J(GetAccount)(JNIEnv *env, jobject self) { return str(env, S.account); }
JNIEXPORT jstring J(GetPwd)(JNIEnv *env, jobject self) { return str(env, S.pwd); }

/* Login */

JNIEXPORT jint J(Login)(JNIEnv *env, jobject self)
{
    if (!*S.account || !*S.pwd) {
        cb(env, self, "ShowLoginView", "(Ljava/lang/String;I)V", str(env, "账号或密码为空"), 45);
        return -1;
    }
    User *u = W.users;
    while (u < W.users + W.nusers && strcmp(u->account, S.account))
        u++;
    if (u == W.users + W.nusers || strcmp(u->pwd, S.pwd)) {
        cb(env, self, "ShowLoginView", "(Ljava/lang/String;I)V", str(env, "账号或密码错误"), WRONG_LOGIN);
        return -1;
    }
    S.state = LOGINING;
    cb(env, self, "ShowLoginingView", "()V");
    S.state = ONLINE;
    S.self = u->id;
    copy(S.name, u->name, sizeof S.name);
    S.ngroups = 0;
    for (int gi = 0; gi < W.ngroups; gi++)
        for (int i = 0; i < W.nmembers; i++)
            if (W.members[i].group == gi && W.members[i].id == S.self) {
                S.groups[S.ngroups++] = gi;
                break;
            }
    S.active = group_index(W.def);
    if (S.active < 0 && S.ngroups)
        S.active = 0;
    cb(env, self, "UpdateName", "(Ljava/lang/String;)V", str(env, S.name));
    cb(env, self, "ShowUserListView", "()V");
    S.pushed = W.nnotes;
    for (int i = 0; i < S.pushed; i++) {
        Note *n = &W.notes[i];
        char id[24];
        (*env)->PushLocalFrame(env, 8);
        cb(env, self, "IncomeNote", "(JIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
           n->id, 0, n->type, str(env, n->time), str(env, n->src), str(env, n->des), str(env, n->tel));
        cb(env, self, "NotifyPendingNote", "(JC)V", n->id, (jchar)n->type);
        if (n->type == 2) {
            snprintf(id, sizeof id, "%lld", (long long)n->id);
            cb(env, self, "GetNoteVoice", "(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
               n->id, S.self, str(env, n->url), str(env, id), str(env, n->auth));
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    return 0;
}

JNIEXPORT jint J(Logout)(JNIEnv *env, jobject self)
{
    S.state = OFFLINE;
    drop_tmp();
    S.active = -1;
    cb(env, self, "ShowLogoutView", "()V");
    return 0;
}

JNIEXPORT jint J(CancelLogin)(JNIEnv *env, jobject self)
{
    return S.state == LOGINING ? Java_com_jaltatix_car_PocEngine_Logout(env, self) : -1;
}

JNIEXPORT jint J(GetCurrentState)(JNIEnv *env, jobject self) { return S.state; }
JNIEXPORT jlong J(GetID)(JNIEnv *env, jobject self) { return S.self; }
JNIEXPORT jstring J(GetSelfName)(JNIEnv *env, jobject self) { return str(env, S.name); }
JNIEXPORT jint J(GetPrivilege)(JNIEnv *env, jobject self) { return W.privilege; }
JNIEXPORT jlong J(GetGpsInterval)(JNIEnv *env, jobject self) { return W.gps; }
JNIEXPORT jlong J(GetDefaultGroupId)(JNIEnv *env, jobject self) { return W.def; }

/* Groups */

JNIEXPORT jint J(GroupCount)(JNIEnv *env, jobject self) { return S.ngroups + S.tmp; }
JNIEXPORT jint J(HasTmpGroup)(JNIEnv *env, jobject self) { return S.tmp; }

JNIEXPORT jlong J(GetGroupId)(JNIEnv *env, jobject self, jint gi) { Group *g = group(gi); return g ? g->id : 0; }
JNIEXPORT jstring J(GetGroupName)(JNIEnv *env, jobject self, jint gi) { Group *g = group(gi); return str(env, g ? g->name : ""); }
JNIEXPORT jint J(GroupIsMonitor)(JNIEnv *env, jobject self, jint gi) { Group *g = group(gi); return g ? g->monitor : 0; }
JNIEXPORT jint J(GroupIsTmpGroup)(JNIEnv *env, jobject self, jint gi) { return S.tmp && gi == S.ngroups; }

JNIEXPORT jint J(GroupUserCount)(JNIEnv *env, jobject self, jint gi)
{
    int n = 0;
    while (member(gi, n))
        n++;
    return n;
}

JNIEXPORT jlong J(GetGroupUserId)(JNIEnv *env, jobject self, jint gi, jint ui) { Member *m = member(gi, ui); return m ? m->id : 0; }
JNIEXPORT jint J(GetGroupUserStatus)(JNIEnv *env, jobject self, jint gi, jint ui) { Member *m = member(gi, ui); return m ? m->status : 0; }
JNIEXPORT jstring J(GetGroupUserName)(JNIEnv *env, jobject self, jint gi, jint ui) { Member *m = member(gi, ui); return str(env, m ? m->name : ""); }

JNIEXPORT jlong J(GetActiveGroupId)(JNIEnv *env, jobject self) { Group *g = group(S.active); return g ? g->id : NONE; }
JNIEXPORT jstring J(GetActiveGroupName)(JNIEnv *env, jobject self) { Group *g = group(S.active); return str(env, g ? g->name : ""); }

JNIEXPORT jint J(EnterGroup)(JNIEnv *env, jobject self, jlong id)
{
    int gi = group_index(id);
    if (gi < 0) {
        cb(env, self, "HandleEnterGroup", "(JI)V", id, -1);
        return -1;
    }
    drop_tmp();
    S.active = gi;
    cb(env, self, "HandleEnterGroup", "(JI)V", id, 0);
    cb(env, self, "UpdateGroup", "()V");
    return 0;
}

JNIEXPORT jint J(InviteTmpGroup)(JNIEnv *env, jobject self, jlongArray ids)
{
    if (!ids)
        return -1;
    jsize n = (*env)->GetArrayLength(env, ids);
    jlong *id = (*env)->GetLongArrayElements(env, ids, NULL);
    S.tmpg = (Group){ TMP_ID, "临时组", 0 };
    S.tmpm[0] = (Member){ S.ngroups, S.self, 3, "" };
    copy(S.tmpm[0].name, S.name, sizeof S.tmpm[0].name);
    S.ntmp = 1;
    for (int i = 0; i < n && S.ntmp < 8; i++) {
        Member *u = user(id[i]), *m = &S.tmpm[S.ntmp++];
        *m = (Member){ S.ngroups, id[i], u ? u->status : 1, "" };
        if (u)
            copy(m->name, u->name, sizeof m->name);
        else
            snprintf(m->name, sizeof m->name, "%lld", (long long)id[i]);
    }
    (*env)->ReleaseLongArrayElements(env, ids, id, JNI_ABORT);
    S.tmp = 1;
    S.active = S.ngroups;
    cb(env, self, "UpdateGroup", "()V");
    return 0;
}

JNIEXPORT jint J(LeaveGroup)(JNIEnv *env, jobject self)
{
    if (!S.tmp && S.active < 0)
        return -1;
    drop_tmp();
    S.active = -1;
    cb(env, self, "UpdateGroup", "()V");
    return 0;
}

static jint monitor(JNIEnv *env, jobject self, jlong id, int flag)
{
    int gi = group_index(id);
    if (gi < 0)
        return -1;
    group(gi)->monitor = flag;
    cb(env, self, "UpdateMonitor", "(JI)V", id, flag);
    return 0;
}

JNIEXPORT jint J(AddMonitorGroup)(JNIEnv *env, jobject self, jlong id) { return monitor(env, self, id, 1); }
JNIEXPORT jint J(RemoveMonitorGroup)(JNIEnv *env, jobject self, jlong id) { return monitor(env, self, id, 0); }

/* Talk */

JNIEXPORT jint J(StartPTT)(JNIEnv *env, jobject self)
{
    if (S.state != ONLINE || !group(S.active))
        return -1;
    S.rec_len = 0;
    S.recording = 1;
    cb(env, self, "HandleStartPTT", "(I)V", 1);
    cb(env, self, "StartRecord", "()V");
    cb(env, self, "SetTalker", "(JLjava/lang/String;Z)V", S.self, str(env, S.name), JNI_FALSE);
    return 0;
}

JNIEXPORT jint J(EndPTT)(JNIEnv *env, jobject self)
{
    if (!S.recording)
        return -1;
    S.recording = 0;
    cb(env, self, "StopRecord", "()V");
    cb(env, self, "SetTalker", "(JLjava/lang/String;Z)V", (jlong)0, str(env, ""), JNI_FALSE);
    play(env, self, rec, S.rec_len);
    return 0;
}

JNIEXPORT void J(RecordData)(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
    if (!S.recording || !data)
        return;
    jsize n = (*env)->GetArrayLength(env, data);
    if (len < n)
        n = len;
    if (n <= 0 || n > REC)
        return;
    if (S.rec_len + n > REC) {
        memmove(rec, rec + S.rec_len + n - REC, REC - n);
        S.rec_len = REC - n;
    }
    (*env)->GetByteArrayRegion(env, data, 0, n, rec + S.rec_len);
    S.rec_len += n;
}

JNIEXPORT void J(GetAudioData)(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
    if (!S.play_buf || !data)
        return;
    jsize n = (*env)->GetArrayLength(env, data);
    if (len < n)
        n = len;
    if (S.play_len - S.play_pos < n)
        n = S.play_len - S.play_pos;
    (*env)->SetByteArrayRegion(env, data, 0, n, S.play_buf + S.play_pos);
}

JNIEXPORT void J(OutNeedDataNotify)(JNIEnv *env, jclass cls, jint hint) {}

/* Messages */

static jint send_msg(JNIEnv *env, int kind, jlong id, jstring msg)
{
    const char *c = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "";
    keep_sent(kind, id, c, strlen(c));
    if (msg)
        (*env)->ReleaseStringUTFChars(env, msg, c);
    return 0;
}

static jint send_data(JNIEnv *env, int kind, jlong id, jbyteArray data)
{
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *b = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    keep_sent(kind, id, b, n);
    if (b)
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return 0;
}

JNIEXPORT jint J(SendGroupMsg)(JNIEnv *env, jobject self, jlong id, jstring msg) { return send_msg(env, 0, id, msg); }
JNIEXPORT jint J(SendUserMsg)(JNIEnv *env, jobject self, jlong id, jstring msg) { return send_msg(env, 1, id, msg); }
JNIEXPORT jint J(SendGroupData)(JNIEnv *env, jobject self, jlong id, jbyteArray data) { return send_data(env, 2, id, data); }
JNIEXPORT jint J(SendUserData)(JNIEnv *env, jobject self, jlong id, jbyteArray data) { return send_data(env, 3, id, data); }

/* Speech: a square-wave tone per character, its pitch following the character. */

JNIEXPORT jint J(EncodeTTS)(JNIEnv *env, jobject self, jstring text, jint speed, jbyteArray out)
{
    if (!text || !out)
        return 0;
    jsize n = (*env)->GetStringLength(env, text), cap = (*env)->GetArrayLength(env, out) & ~1;
    const jchar *t = (*env)->GetStringChars(env, text, NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    int len = 0;
    for (int i = 0; i < n; i++) {
        int freq = 300 + t[i] % 40 * 20;
        for (int s = 0; s < TONE && len < cap; s++) {
            int v = s * freq * 2 / 8000 % 2 ? 6000 : -6000;
            b[len++] = v & 0xff;
            b[len++] = v >> 8;
        }
    }
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    (*env)->ReleaseStringChars(env, text, t);
    return len;
}

/* Notes */

JNIEXPORT jint J(GetNoteCount)(JNIEnv *env, jobject self) { return S.pushed; }
JNIEXPORT jlong J(GetNoteId)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return n ? n->id : 0; }
JNIEXPORT jint J(GetNoteType)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return n ? n->type : 0; }
JNIEXPORT jint J(GetNoteSupportMsg)(JNIEnv *env, jobject self, jint i) { return 0; }
JNIEXPORT jint J(GetNoteLength)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return n ? n->len : 0; }
JNIEXPORT jstring J(GetNoteSrc)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return str(env, n ? n->src : ""); }
JNIEXPORT jstring J(GetNoteDes)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return str(env, n ? n->des : ""); }
JNIEXPORT jstring J(GetNoteTel)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return str(env, n ? n->tel : ""); }
JNIEXPORT jstring J(GetNoteDatetime)(JNIEnv *env, jobject self, jint i) { Note *n = note(i); return str(env, n ? n->time : ""); }
JNIEXPORT jint J(GetPendingNote)(JNIEnv *env, jobject self) { return S.pushed ? (jint)W.notes[S.pushed - 1].id : 0; }

JNIEXPORT jbyteArray J(GetNoteData)(JNIEnv *env, jobject self, jint i)
{
    Note *n = note(i);
    if (!n || !n->data)
        return NULL;
    jbyteArray a = (*env)->NewByteArray(env, n->len);
    (*env)->SetByteArrayRegion(env, a, 0, n->len, n->data);
    return a;
}

JNIEXPORT void J(OnNoteVoice)(JNIEnv *env, jobject self, jlong id, jbyteArray data, jint len)
{
    Note *n = note_by_id(id);
    if (!n || !data || len < 0) {
        cb(env, self, "HandleNoteVoice", "(JI)V", id, -1);
        return;
    }
    jsize size = (*env)->GetArrayLength(env, data);
    if (len > size)
        len = size;
    free(n->data);
    n->data = malloc(len > 0 ? len : 1);
    n->len = len;
    (*env)->GetByteArrayRegion(env, data, 0, len, n->data);
    cb(env, self, "HandleNoteVoiceLength", "(JI)V", id, len);
}

JNIEXPORT jint J(PlayNote)(JNIEnv *env, jobject self, jlong id)
{
    Note *n = note_by_id(id);
    if (!n)
        return -1;
    if (n->type == 1) {
        cb(env, self, "TTSSpkNote", "(JLjava/lang/String;)V", id, str(env, n->des));
    } else if (n->data) {
        play(env, self, n->data, n->len);
        cb(env, self, "NotifyPlayVoice", "(JC)V", id, (jchar)0);
    } else {
        cb(env, self, "NotifyPlayVoice", "(JC)V", id, (jchar)3);
    }
    return 0;
}

JNIEXPORT jint J(StopNote)(JNIEnv *env, jobject self, jlong id) { return 0; }

JNIEXPORT jint J(RequestNote)(JNIEnv *env, jobject self, jlong id)
{
    Note *n = note_by_id(id);
    if (!n || n->granted) {
        cb(env, self, "HandleReportNote", "(JC)V", id, (jchar)6);
        return -1;
    }
    n->granted = 1;
    cb(env, self, "HandleReportNote", "(JC)V", id, (jchar)1);
    cb(env, self, "HandleNoteDetail", "(JCLjava/lang/String;II)V", id, (jchar)1, str(env, n->tel), 0, 0);
    return 0;
}

JNIEXPORT jint J(CalFee)(JNIEnv *env, jobject self, jint type, jint seconds)
{
    int fee = seconds > 0 ? (seconds + 59) / 60 * W.rate : 0;
    cb(env, self, "HandleCalFee", "(IIIC)V", type, seconds, fee, (jchar)0);
    return fee;
}
