/*
 * Stand-in for the Mac's Objective-C runtime (objc_getClass, sel_getUid, sel_getName, objc_msgSend,
 * objc_msgSend_stret) with the Foundation and AppKit classes that the project messages: NSObject,
 * NSAutoreleasePool, NSString, NSArray, NSSavePanel and NSOpenPanel. An object's first word is its
 * class; a class record starts with isa, super class and name. A panel takes the user's choice from
 * the environment variable PANEL_CHOICE: absolute paths separated by ':', unset or empty for Cancel.
 */
#define _GNU_SOURCE
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef const char *SEL;
typedef long (*IMP)(void *self, SEL op, long a, long b, long c, long d);
typedef struct { SEL name; void *imp; } method;
typedef struct cls { struct cls *isa, *super; const char *name; size_t size; const method *methods; } cls;
typedef struct obj { cls *isa; long refs; } obj;
typedef struct pool { obj o; struct pool *prev; obj **items; long count; } pool;
typedef struct { obj o; char *chars; } string;
typedef struct { obj o; long count; obj **items; } array;
typedef struct { obj o; char options[6]; array *chosen; } panel;

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static pool *top;
static long total, high_water_mark, high_water_resolution;
static char release_enabled = 1, freed_check;

/* Selectors: one interned copy of each name. */
SEL sel_getUid(const char *name)
{
	static struct name { struct name *next; char text[]; } *names;
	pthread_mutex_lock(&lock);
	struct name *n = names;
	while (n && strcmp(n->text, name))
		n = n->next;
	if (!n) {
		n = malloc(sizeof *n + strlen(name) + 1);
		strcpy(n->text, name);
		n->next = names;
		names = n;
	}
	pthread_mutex_unlock(&lock);
	return n->text;
}

const char *sel_getName(SEL sel)
{
	return sel;
}

static obj *create(cls *c)
{
	obj *o = calloc(1, c->size);
	o->isa = c;
	o->refs = 1;
	return o;
}

/* A freed object's memory is kept while the freed object check is on, so that it can be caught. */
static void dispose(obj *o)
{
	if (!freed_check)
		free(o);
}

long objc_msgSend(obj *self, SEL op, long a, long b, long c, long d);

static void release(obj *o)
{
	if (--o->refs == 0)
		objc_msgSend(o, "dealloc", 0, 0, 0, 0);
}

/* NSObject */
static obj *object_new(cls *c)
{
	return (obj *)objc_msgSend(create(c), "init", 0, 0, 0, 0);
}

static obj *object_self(obj *self)
{
	return self;
}

static obj *object_retain(obj *self)
{
	self->refs++;
	return self;
}

static long object_release(obj *self)
{
	release(self);
	return 0;
}

/* NSAutoreleasePool: a stack of pools, the innermost on top. */
static pool *pool_init(pool *self)
{
	self->prev = top;
	top = self;
	return self;
}

static long pool_add(pool *self, SEL op, obj *o)
{
	if (freed_check && o->refs <= 0) {
		fprintf(stderr, "NSAutoreleasePool: freed object %p autoreleased\n", (void *)o);
		return 0;
	}
	self->items = realloc(self->items, (self->count + 1) * sizeof(obj *));
	self->items[self->count++] = o;
	total++;
	long over = self->count - high_water_mark;
	if (high_water_mark && (over == 0 || (high_water_resolution && over > 0 && over % high_water_resolution == 0)))
		fprintf(stderr, "NSAutoreleasePool %p holds %ld objects\n", (void *)self, self->count);
	return 0;
}

static long pool_class_add(cls *self, SEL op, obj *o)
{
	if (top)
		return pool_add(top, op, o);
	fprintf(stderr, "NSAutoreleasePool: object %p autoreleased with no pool in place\n", (void *)o);
	return 0;
}

/* Releasing a pool releases its objects and takes it off the stack. */
static long pool_release(pool *self)
{
	for (long i = 0; i < self->count; i++)
		if (release_enabled)
			release(self->items[i]);
	free(self->items);
	pool **link = &top;
	while (*link && *link != self)
		link = &(*link)->prev;
	if (*link)
		*link = self->prev;
	dispose(&self->o);
	return 0;
}

static long pool_show(cls *self)
{
	for (pool *p = top; p; p = p->prev)
		fprintf(stderr, "NSAutoreleasePool %p: %ld objects\n", (void *)p, p->count);
	return 0;
}

static long pool_top_count(cls *self)
{
	return top ? top->count : 0;
}

static long pool_count(cls *self)
{
	long count = 0;
	for (pool *p = top; p; p = p->prev)
		count += p->count;
	return count;
}

static long pool_total(cls *self)
{
	return total;
}

static long pool_reset_total(cls *self)
{
	total = 0;
	return 0;
}

static long pool_enable_release(cls *self, SEL op, long enable)
{
	release_enabled = (char)enable;
	return 0;
}

static long pool_enable_freed_check(cls *self, SEL op, long enable)
{
	freed_check = (char)enable;
	return 0;
}

static long pool_mark(cls *self)
{
	return high_water_mark;
}

static long pool_set_mark(cls *self, SEL op, unsigned mark)
{
	high_water_mark = mark;
	return 0;
}

static long pool_resolution(cls *self)
{
	return high_water_resolution;
}

static long pool_set_resolution(cls *self, SEL op, unsigned resolution)
{
	high_water_resolution = resolution;
	return 0;
}

/* NSString and NSArray */
static const char *string_chars(string *self)
{
	return self->chars;
}

static long string_dealloc(string *self)
{
	free(self->chars);
	dispose(&self->o);
	return 0;
}

static long array_count(array *self)
{
	return self->count;
}

static obj *array_item(array *self, SEL op, unsigned short index)
{
	return self->items[index];
}

static long array_dealloc(array *self)
{
	for (long i = 0; i < self->count; i++)
		release(self->items[i]);
	free(self->items);
	dispose(&self->o);
	return 0;
}

/* NSSavePanel and NSOpenPanel */
enum { HIDDEN_EXTENSION, PACKAGES_AS_DIRECTORIES, CREATE_DIRECTORIES, MULTIPLE_SELECTION, CHOOSE_FILES, CHOOSE_DIRECTORIES };
#define GETTER(option, name) static long name(panel *self) { return self->options[option]; }
#define SETTER(option, name) static long name(panel *self, SEL op, long value) { self->options[option] = (char)value != 0; return 0; }
GETTER(HIDDEN_EXTENSION, panel_hidden_extension)
SETTER(HIDDEN_EXTENSION, panel_set_hidden_extension)
GETTER(PACKAGES_AS_DIRECTORIES, panel_packages)
SETTER(PACKAGES_AS_DIRECTORIES, panel_set_packages)
GETTER(CREATE_DIRECTORIES, panel_create_directories)
SETTER(CREATE_DIRECTORIES, panel_set_create_directories)
GETTER(MULTIPLE_SELECTION, panel_multiple)
SETTER(MULTIPLE_SELECTION, panel_set_multiple)
SETTER(CHOOSE_FILES, panel_set_choose_files)
SETTER(CHOOSE_DIRECTORIES, panel_set_choose_directories)

static cls NSString_class, NSArray_class;

/* OK (1) when PANEL_CHOICE holds paths: all of them, or without multiple selection the first. */
static long panel_run(panel *self)
{
	const char *choice = getenv("PANEL_CHOICE");
	if (!choice || !*choice)
		return 0;
	array *chosen = (array *)create(&NSArray_class);
	char *paths = strdup(choice), *rest = paths, *path;
	while ((path = strsep(&rest, ":")) && (chosen->count == 0 || self->options[MULTIPLE_SELECTION])) {
		string *s = (string *)create(&NSString_class);
		s->chars = strdup(path);
		chosen->items = realloc(chosen->items, (chosen->count + 1) * sizeof(obj *));
		chosen->items[chosen->count++] = &s->o;
	}
	free(paths);
	if (self->chosen)
		release(&self->chosen->o);
	self->chosen = chosen;
	return 1;
}

static array *panel_filenames(panel *self)
{
	return self->chosen;
}

static obj *panel_filename(panel *self)
{
	return self->chosen ? self->chosen->items[0] : NULL;
}

static long panel_dealloc(panel *self)
{
	if (self->chosen)
		release(&self->chosen->o);
	dispose(&self->o);
	return 0;
}

static const method object_class_methods[] = {{"new", object_new}, {0}};
static const method object_methods[] = {{"init", object_self}, {"retain", object_retain}, {"release", object_release}, {"dealloc", dispose}, {0}};
static const method pool_class_methods[] = {
	{"addObject:", pool_class_add}, {"showPools", pool_show}, {"topAutoreleasePoolCount", pool_top_count},
	{"autoreleasedObjectCount", pool_count}, {"totalAutoreleasedObjects", pool_total},
	{"resetTotalAutoreleasedObjects", pool_reset_total}, {"enableRelease:", pool_enable_release},
	{"enableFreedObjectCheck:", pool_enable_freed_check}, {"poolCountHighWaterMark", pool_mark},
	{"setPoolCountHighWaterMark:", pool_set_mark}, {"poolCountHighWaterResolution", pool_resolution},
	{"setPoolCountHighWaterResolution:", pool_set_resolution}, {0}};
static const method pool_methods[] = {{"init", pool_init}, {"addObject:", pool_add}, {"release", pool_release}, {0}};
static const method string_methods[] = {{"cString", string_chars}, {"dealloc", string_dealloc}, {0}};
static const method array_methods[] = {{"count", array_count}, {"objectAtIndex:", array_item}, {"dealloc", array_dealloc}, {0}};
static const method save_panel_methods[] = {
	{"runModal", panel_run}, {"filename", panel_filename}, {"dealloc", panel_dealloc},
	{"canSelectHiddenExtension", panel_hidden_extension}, {"setCanSelectHiddenExtension:", panel_set_hidden_extension},
	{"treatsFilePackagesAsDirectories", panel_packages}, {"setTreatsFilePackagesAsDirectories:", panel_set_packages},
	{"canCreateDirectories", panel_create_directories}, {"setCanCreateDirectories:", panel_set_create_directories}, {0}};
static const method open_panel_methods[] = {
	{"filenames", panel_filenames}, {"allowsMultipleSelection", panel_multiple},
	{"setAllowsMultipleSelection:", panel_set_multiple}, {"setCanChooseFiles:", panel_set_choose_files},
	{"setCanChooseDirectories:", panel_set_choose_directories}, {0}};

/* Each class's record has a metaclass, whose methods are the class methods. */
static cls NSObject_meta = {NULL, NULL, "NSObject", 0, object_class_methods};
static cls NSObject_class = {&NSObject_meta, NULL, "NSObject", sizeof(obj), object_methods};
static cls NSAutoreleasePool_meta = {NULL, &NSObject_meta, "NSAutoreleasePool", 0, pool_class_methods};
static cls NSAutoreleasePool_class = {&NSAutoreleasePool_meta, &NSObject_class, "NSAutoreleasePool", sizeof(pool), pool_methods};
static cls NSString_meta = {NULL, &NSObject_meta, "NSString", 0, NULL};
static cls NSString_class = {&NSString_meta, &NSObject_class, "NSString", sizeof(string), string_methods};
static cls NSArray_meta = {NULL, &NSObject_meta, "NSArray", 0, NULL};
static cls NSArray_class = {&NSArray_meta, &NSObject_class, "NSArray", sizeof(array), array_methods};
static cls NSSavePanel_meta = {NULL, &NSObject_meta, "NSSavePanel", 0, NULL};
static cls NSSavePanel_class = {&NSSavePanel_meta, &NSObject_class, "NSSavePanel", sizeof(panel), save_panel_methods};
static cls NSOpenPanel_meta = {NULL, &NSSavePanel_meta, "NSOpenPanel", 0, NULL};
static cls NSOpenPanel_class = {&NSOpenPanel_meta, &NSSavePanel_class, "NSOpenPanel", sizeof(panel), open_panel_methods};
static cls *classes[] = {&NSObject_class, &NSAutoreleasePool_class, &NSString_class, &NSArray_class, &NSSavePanel_class, &NSOpenPanel_class};

cls *objc_getClass(const char *name)
{
	for (size_t i = 0; i < sizeof classes / sizeof *classes; i++)
		if (!strcmp(classes[i]->name, name))
			return classes[i];
	return NULL;
}

/* Finds the method for a message; one that no class answers is reported. */
static IMP find(obj *self, SEL op)
{
	for (cls *c = self->isa; c; c = c->super)
		for (const method *m = c->methods; m && m->name; m++)
			if (!strcmp(m->name, op))
				return (IMP)m->imp;
	fprintf(stderr, "%c[%s %s]: unrecognized selector\n", self->isa->isa ? '-' : '+', self->isa->name, op);
	return NULL;
}

long objc_msgSend(obj *self, SEL op, long a, long b, long c, long d)
{
	if (!self)
		return 0;
	pthread_mutex_lock(&lock);
	IMP imp = find(self, op);
	long result = imp ? imp(self, op, a, b, c, d) : 0;
	pthread_mutex_unlock(&lock);
	return result;
}

void objc_msgSend_stret(void *result, obj *self, SEL op, long a, long b, long c)
{
	if (!self)
		return;
	pthread_mutex_lock(&lock);
	IMP imp = find(self, op);
	if (imp)
		((void (*)(void *, obj *, SEL, long, long, long))imp)(result, self, op, a, b, c);
	pthread_mutex_unlock(&lock);
}
