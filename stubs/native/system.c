/*
 * Stand-in for the Mac's System library (/System/Library/Frameworks/System.framework/System) as
 * FileSystemWatcher uses it: kqueue() and kevent() with BSD's meaning for EVFILT_VNODE, over Linux
 * inotify, and close(), which also drops the descriptor's registrations. open is the C library's.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/inotify.h>
#include <sys/stat.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

#define EV_ADD 0x1
#define EV_DELETE 0x2
#define NOTE_DELETE 0x1
#define NOTE_WRITE 0x2
#define NOTE_ATTRIB 0x8
#define NOTE_RENAME 0x20
#define CHILD_CHANGES (IN_CREATE | IN_DELETE | IN_MOVED_FROM | IN_MOVED_TO)

struct kevent { uintptr_t ident; int16_t filter; uint16_t flags; uint32_t fflags; intptr_t data; void *udata; };

/* A descriptor registered with a queue (an inotify descriptor): its watch and the notes pending. */
typedef struct watch { struct watch *next; int queue, fd, wd, deleted; uint32_t fflags, pending; void *udata; } watch;

static watch *watches;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

int kqueue(void)
{
	return inotify_init1(IN_NONBLOCK | IN_CLOEXEC);
}

static void drop(watch **link)
{
	watch *w = *link, *other;
	*link = w->next;
	for (other = watches; other && (other->queue != w->queue || other->wd != w->wd); other = other->next)
		;
	if (!other)
		inotify_rm_watch(w->queue, w->wd);
	free(w);
}

/* Turns the queue's inotify events into pending notes. */
static void collect(int queue)
{
	char buffer[4096] __attribute__((aligned(8)));
	ssize_t length;
	while ((length = read(queue, buffer, sizeof buffer)) > 0)
		for (char *p = buffer; p < buffer + length; p += sizeof(struct inotify_event) + ((struct inotify_event *)p)->len) {
			struct inotify_event *e = (struct inotify_event *)p;
			uint32_t note = e->len ? (e->mask & CHILD_CHANGES ? NOTE_WRITE : 0)
				: (e->mask & IN_MODIFY ? NOTE_WRITE : 0) | (e->mask & IN_ATTRIB ? NOTE_ATTRIB : 0)
				| (e->mask & IN_MOVE_SELF ? NOTE_RENAME : 0) | (e->mask & IN_DELETE_SELF ? NOTE_DELETE : 0);
			for (watch *w = watches; w; w = w->next)
				if (w->queue == queue && w->wd == e->wd)
					w->pending |= note & w->fflags;
		}
	/* An unlinked file that is still open says only IN_ATTRIB, a removed folder nothing: the link count tells. */
	struct stat st;
	for (watch *w = watches; w; w = w->next)
		if (w->queue == queue && !w->deleted && fstat(w->fd, &st) == 0 && st.st_nlink == 0) {
			w->deleted = 1;
			w->pending = (w->pending & ~NOTE_ATTRIB) | (NOTE_DELETE & w->fflags);
		}
}

static long long now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

int kevent(int queue, const struct kevent *changes, int nchanges, struct kevent *events, int nevents, const struct timespec *timeout)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i < nchanges; i++) {
		watch **link = &watches;
		while (*link && ((*link)->queue != queue || (*link)->fd != (int)changes[i].ident))
			link = &(*link)->next;
		if (changes[i].flags & EV_DELETE) {
			if (!*link) {
				pthread_mutex_unlock(&lock);
				errno = ENOENT;
				return -1;
			}
			drop(link);
		} else if (changes[i].flags & EV_ADD) {
			char path[32];
			snprintf(path, sizeof path, "/proc/self/fd/%d", (int)changes[i].ident);
			int wd = inotify_add_watch(queue, path, IN_MODIFY | IN_ATTRIB | IN_MOVE_SELF | IN_DELETE_SELF | CHILD_CHANGES);
			if (wd < 0) {
				pthread_mutex_unlock(&lock);
				return -1;
			}
			if (!*link)
				*link = calloc(1, sizeof(watch));
			**link = (watch){(*link)->next, queue, (int)changes[i].ident, wd, 0, changes[i].fflags, 0, changes[i].udata};
		}
	}
	long long deadline = timeout ? now() + timeout->tv_sec * 1000LL + timeout->tv_nsec / 1000000 : -1;
	int count = 0;
	while (nevents > 0) {
		collect(queue);
		for (watch *w = watches; w && count < nevents; w = w->next)
			if (w->queue == queue && w->pending) {
				events[count++] = (struct kevent){w->fd, -4, 0, w->pending, 0, w->udata};
				w->pending = 0;
			}
		long long left = deadline - now();
		if (count || (timeout && left <= 0))
			break;
		pthread_mutex_unlock(&lock);
		struct pollfd p = {queue, POLLIN, 0};
		poll(&p, 1, timeout ? (int)left : -1);
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	return count;
}

int close(int fd)
{
	pthread_mutex_lock(&lock);
	for (watch **link = &watches; *link;)
		if ((*link)->fd == fd || (*link)->queue == fd)
			drop(link);
		else
			link = &(*link)->next;
	pthread_mutex_unlock(&lock);
	return syscall(SYS_close, fd);
}
