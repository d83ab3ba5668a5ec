#!/usr/bin/env python3
"""Writes the game's data files and placeholder art under src/main/resources/.

Run from anywhere:  python3 tools/make_resources.py

Idempotent: every run rewrites the files it owns, byte for byte the same. It never touches
src/main/resources/dcn.bin nor src/main/resources/bin/*.bin (written by others).

Each resource has one function (write_base, write_animations, ...); each record type has a
small helper that returns bytes (frame, animation, sheet, script, widget, panel, buff_state ...).
The byte layouts follow the Java readers (see the comment on each helper for the reader).
The data is the plainest that lets the front end run: logo -> sound prompt -> intro -> main
menu and its dialogs (load slots, sound, help, about). In-game data (items, maps, roles, map
scripts) is for later tasks: add it through the same helpers.

All numbers are big-endian (java.io.DataInputStream).
"""

import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
ROOT = os.path.normpath(ROOT)


# --------------------------------------------------------------------------------------------
# Low-level writing
# --------------------------------------------------------------------------------------------

class W:
    """A byte buffer with DataOutputStream-like writers."""

    def __init__(self):
        self.b = bytearray()

    def s8(self, v):  # byte (signed)
        self.b += struct.pack(">b", v)
        return self

    def u8(self, v):  # unsigned byte
        self.b += struct.pack(">B", v)
        return self

    def s16(self, v):  # short
        self.b += struct.pack(">h", v)
        return self

    def u16(self, v):
        self.b += struct.pack(">H", v)
        return self

    def s32(self, v):  # int
        self.b += struct.pack(">i", v)
        return self

    def raw(self, data):
        self.b += data
        return self

    def u8s(self, text):
        """GameUtils.readUtf8String: signed short byte length + UTF-8 bytes."""
        data = text.encode("utf-8")
        self.s16(len(data))
        self.b += data
        return self

    def utf(self, text):
        """DataInputStream.readUTF: u2 byte length + modified UTF-8 (same as UTF-8 for BMP text
        without NUL)."""
        assert "\0" not in text and all(ord(c) < 0x10000 for c in text)
        data = text.encode("utf-8")
        assert len(data) < 65536
        self.u16(len(data))
        self.b += data
        return self

    def chs(self, text):
        """GameUtils.readCharString: u2 char count + UTF-16BE chars."""
        self.u16(len(text))
        for c in text:
            self.u16(ord(c))
        return self

    def bytes(self):
        return bytes(self.b)


def out(relpath, data):
    """Writes data to src/main/resources/<relpath>, but never the files owned by others."""
    rel = relpath.lstrip("/")
    if rel == "dcn.bin" or (rel.startswith("bin/") and rel.endswith(".bin")):
        raise ValueError("not ours: " + rel)
    path = os.path.join(ROOT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    WRITTEN.append(rel)


WRITTEN = []


# --------------------------------------------------------------------------------------------
# PNG and MIDI
# --------------------------------------------------------------------------------------------

def png(width, height, colour=(0, 0, 0, 0), pixel=None):
    """An RGBA PNG. colour = flat (r, g, b, a); or pixel(x, y) -> (r, g, b, a)."""
    rows = bytearray()
    for y in range(height):
        rows.append(0)  # filter type 0
        for x in range(width):
            rows += bytes(pixel(x, y) if pixel else colour)

    def chunk(kind, data):
        c = struct.pack(">I", len(data)) + kind + data
        return c + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    ihdr = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(bytes(rows), 9)) + chunk(b"IEND", b""))


def bands(width, height, n, colours, border=(255, 255, 255, 255)):
    """n equal horizontal bands (e.g. the six menu entries), each framed by a 1-px border."""
    h = height // n

    def px(x, y):
        i = min(y // h, n - 1)
        if x in (0, width - 1) or y % h in (0, h - 1):
            return border
        return colours[i % len(colours)]
    return png(width, height, pixel=px)


def cells(width, height, n, colour, border=(0, 0, 0, 255)):
    """A strip of n equal cells side by side (digit strips); each cell gets a 1-px left border."""
    w = width // n

    def px(x, y):
        return border if x % w == 0 else colour
    return png(width, height, pixel=px)


def midi():
    """A short valid format-0 MIDI file: a few quarter notes on a piano, 96 ticks per beat."""
    ev = bytearray()
    ev += b"\x00\xff\x51\x03" + struct.pack(">I", 600000)[1:]  # tempo 100 bpm
    ev += b"\x00\xc0\x00"  # program 0
    for note in (60, 64, 67, 72, 67, 64):
        ev += bytes([0x00, 0x90, note, 80])  # note on
        ev += bytes([0x60, 0x80, note, 0])  # note off after 96 ticks
    ev += b"\x00\xff\x2f\x00"  # end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(ev)) + bytes(ev))


# --------------------------------------------------------------------------------------------
# Index + blob containers (/ani/index.act + game.act, /script/index.scr + game.scr)
# --------------------------------------------------------------------------------------------

def container(entries):
    """GameResources.loadAnimationIndex / loadScriptIndex.
    index: short count; count x (short id, int offset, short length); int totalSize.
    blob: the bodies, concatenated. Equal bodies are stored once and shared by their ids.
    entries: list of (id, body bytes). Returns (index bytes, blob bytes)."""
    idx = W().s16(len(entries))
    blob = bytearray()
    where = {}
    for ident, body in entries:
        if body not in where:
            where[body] = len(blob)
            blob += body
        assert len(body) < 32768
        idx.s16(ident).s32(where[body]).s16(len(body))
    idx.s32(len(blob))
    return idx.bytes(), bytes(blob)


# --------------------------------------------------------------------------------------------
# Animations: /ani/<sheet>.bin, frames and animations
# --------------------------------------------------------------------------------------------

def sheet(png_bytes, rects):
    """AnimFrame.fetchImage: int pngLength; PNG; ubyte rectCount;
    rectCount x (byte index, short x, short y, short w, short h)."""
    w = W().s32(len(png_bytes)).raw(png_bytes).u8(len(rects))
    for (i, x, y, rw, rh) in rects:
        w.s8(i).s16(x).s16(y).s16(rw).s16(rh)
    return w.bytes()


def part(sheet_id, rect, ox, oy, flip=0):
    """AnimFrame.read: ubyte sheetId, byte rectIndex, short offsetX, short offsetY, byte flip
    (flip = MIDP Sprite transform 0-7)."""
    return W().u8(sheet_id).s8(rect).s16(ox).s16(oy).s8(flip).bytes()


def box(ident, x, y, w, h):
    """A frame box: byte id (0 body, 1 attack hit box, 2 height reference), short x, y, w, h."""
    return W().s8(ident).s16(x).s16(y).s16(w).s16(h).bytes()


def frame(duration, parts, boxes):
    """Frame.readFrom: short duration (ms); byte partCount; parts; byte boxCount; boxes."""
    w = W().s16(duration).s8(len(parts))
    for p in parts:
        w.raw(p)
    w.s8(len(boxes))
    for b in boxes:
        w.raw(b)
    return w.bytes()


def animation(frames):
    """Animation(short) body: byte frameCount (1..127); frames."""
    assert 1 <= len(frames) <= 127
    return W().s8(len(frames)).raw(b"".join(frames)).bytes()


def plain_animation(sheet_id, size, frames=2, duration=150):
    """frames x one part of rect 0 of the sheet, centred on x and standing on y (the anchor),
    with boxes 0, 1, 2 all equal to the part's rectangle."""
    w, h = size
    boxes = [box(i, -w // 2, -h, w, h) for i in (0, 1, 2)]
    return animation([frame(duration, [part(sheet_id, 0, -w // 2, -h)], boxes)
                      for _ in range(frames)])


# Placeholder sheets: id -> (width, height, RGBA). Each holds one rectangle, index 0.
# Sheets 4 and 101 are the player's equipment sheets (GameResources.loadAnimationImages): left
# for a later task.
SHEETS = {
    0: (16, 16, (255, 200, 0, 255)),   # small marker: cursors, arrows, sparks, auras
    1: (96, 64, (40, 90, 160, 255)),   # intro (157) and main-menu background (184)
    2: (32, 32, (200, 60, 60, 255)),   # title / story sprites (158-163)
}

# Animation ids -> sheet. Every id the front end and the first scenes ask for:
#   388 buff aura, 20 "press a key" prompt, 21 menu cursor, 1 HUD widget 50, 386/385 quick-slot
#   set marks, 224-227 edge arrows (GameResources.loadStage(0)); 157 intro; 184 menu background;
#   387 clouds (Cloud); 158-159 title sprites, 160-163 stage sprites (GameRunner.startStory);
#   2, 3 AnimTable.animIds (every map); 319 loot pickup (Monster).
ANIMATIONS = {}
for _id in (1, 2, 3, 20, 21, 224, 225, 226, 227, 319, 385, 386, 387, 388):
    ANIMATIONS[_id] = 0
for _id in (157, 184):
    ANIMATIONS[_id] = 1
for _id in range(158, 164):
    ANIMATIONS[_id] = 2


def write_animations(extra=None):
    """/ani/index.act, /ani/game.act and the sheets /ani/<n>.bin.
    extra: optional list of (id, body bytes) for later tasks (bodies made with animation())."""
    for sid, (w, h, colour) in SHEETS.items():
        out("ani/%d.bin" % sid, sheet(png(w, h, colour), [(0, 0, 0, w, h)]))
    entries = []
    for aid in sorted(ANIMATIONS):
        sid = ANIMATIONS[aid]
        w, h, _ = SHEETS[sid]
        entries.append((aid, plain_animation(sid, (w, h))))
    entries += extra or []
    index, blob = container(entries)
    out("ani/index.act", index)
    out("ani/game.act", blob)


# --------------------------------------------------------------------------------------------
# Scripts
# --------------------------------------------------------------------------------------------

def script(commands):
    """ScriptRunner(int): short commandCount; commandCount x CHS. Each command is a string whose
    char 0 is the opcode and whose later chars are arguments (char values)."""
    w = W().s16(len(commands))
    for c in commands:
        w.chs(c)
    return w.bytes()


def cmd(op, *args):
    """One command: opcode char then argument chars; ints become chr(n), strings go as they are."""
    s = op if isinstance(op, str) else chr(op)
    for a in args:
        s += chr(a) if isinstance(a, int) else a
    return s


# Script id -> list of commands. Empty for now; a later task adds the map scripts.
SCRIPTS = {}


def write_scripts():
    """/script/index.scr + /script/game.scr (game.scr must exist even when empty)."""
    index, blob = container([(sid, script(SCRIPTS[sid])) for sid in sorted(SCRIPTS)])
    out("script/index.scr", index)
    out("script/game.scr", blob)


# --------------------------------------------------------------------------------------------
# /base.bin — slot (attribute) table
# --------------------------------------------------------------------------------------------

# Stat slots 0..11. Enabled: 0 attack, 1 defence, 4 HP, 6 energy, 10 crit %, 11 dodge %.
# (name, valueType 0 byte / 1 short / 2 int, group 0 both / 1 primary / 2 secondary, flags)
SLOTS = {
    0: ("攻击", 1, 0, 0),
    1: ("防御", 1, 0, 0),
    4: ("生命", 1, 0, 0),
    6: ("斗气", 1, 0, 0),
    10: ("暴击", 1, 0, 0),
    11: ("闪避", 1, 0, 0),
}


def write_base():
    """GameResources.loadStage(0): byte n; n x (byte, U8S, int) skipped; exactly 12 slot records
    (byte enabled, U8S name, byte skipped, byte valueType, byte group, byte flags);
    9 x (byte, byte) skipped."""
    w = W().s8(0)
    for i in range(12):
        if i in SLOTS:
            name, vtype, group, flags = SLOTS[i]
            w.s8(1).u8s(name).s8(0).s8(vtype).s8(group).s8(flags)
        else:
            w.s8(0).u8s("").s8(0).s8(0).s8(0).s8(0)
    for _ in range(9):
        w.s8(0).s8(0)
    out("base.bin", w.bytes())


def primary_slots():
    return [i for i in range(12) if i in SLOTS and SLOTS[i][2] in (0, 1)]


def secondary_slots():
    return [i for i in range(12) if i in SLOTS and SLOTS[i][2] in (0, 2)]


def slot_values(values, which):
    """GameResources.readSlotValues: one value per slot of the list (which 1 primary, 2
    secondary), sized by the slot's value type; flagged primary slots are skipped.
    values: dict slot -> value (missing = 0)."""
    w = W()
    for s in (primary_slots() if which == 1 else secondary_slots()):
        _, vtype, _, flags = SLOTS[s]
        if which == 1 and flags > 0:
            continue
        v = values.get(s, 0)
        {0: w.s8, 1: w.s16, 2: w.s32}.get(vtype, lambda _v: w)(v)
    return w.bytes()


def anim_slots(slots):
    """GameResources.readSkillSlotsAt: byte k; k x (short effectId, byte group, byte variant,
    byte flip)."""
    w = W().s8(len(slots))
    for (eid, group, variant, flip) in slots:
        w.s16(eid).s8(group).s8(variant).s8(flip)
    return w.bytes()


# --------------------------------------------------------------------------------------------
# /state/game.bin — buff / debuff states
# --------------------------------------------------------------------------------------------

def buff_state(ident, kind, typ, mode, ready, cooldown, modifiers, amounts, slots=()):
    """BuffState(dis): short id; byte kind (0 debuff, 1 buff, 2 hit checks); byte type; byte mode
    (0 flat, 1 percent); byte ready; byte cooldown; readSlotValues(primary) modifiers;
    readSlotValues(secondary) amounts; readSkillSlots slots."""
    return (W().s16(ident).s8(kind).s8(typ).s8(mode).s8(ready).s8(cooldown).bytes()
            + slot_values(modifiers, 1) + slot_values(amounts, 2) + anim_slots(slots))


STATES = [
    buff_state(1, 1, 0, 1, 0, 0, {0: 10}, {}),   # buff: attack +10 %
    buff_state(2, 0, 0, 0, 0, 0, {}, {1: -5}),   # debuff: defence -5
]


def write_states():
    out("state/game.bin", W().s16(len(STATES)).raw(b"".join(STATES)).bytes())


# --------------------------------------------------------------------------------------------
# /ui/game.bin — ui images, widgets, panels
# --------------------------------------------------------------------------------------------

def ui_image(ui_id, png_bytes, cell_list):
    """Section 1 record: short uiId; int size; PNG; byte cellCount;
    cellCount x (byte id, short x, short y, ubyte w, ubyte h)."""
    w = W().s16(ui_id).s32(len(png_bytes)).raw(png_bytes).s8(len(cell_list))
    for (cid, x, y, cw, ch) in cell_list:
        w.s8(cid).s16(x).s16(y).u8(cw).u8(ch)
    return w.bytes()


def widget(kind, entries):
    """Section 2, WidgetRecord(DataInputStream): short kind; byte count;
    count x (U8S label; byte tag; tag 0 byte / 1 short / 2 int / 3 U8S value).
    entries: list of (label, value); ints are written as int (tag 2), strings as tag 3."""
    w = W().s16(kind).s8(len(entries))
    for label, value in entries:
        w.u8s(label)
        if isinstance(value, str):
            w.s8(3).u8s(value)
        else:
            w.s8(2).s32(value)
    return w.bytes()


def item(x, y, w, h, kind, sub_kind=0, value=0, param=0):
    """One panel item: short x, y, w, h; byte kind; byte subKind; int value; int param only for
    kinds 2 and 3. Kind 1 = cell subKind of ui image value; kind 2 = widget kind value drawn with
    index param; kind 3 = data only."""
    b = W().s16(x).s16(y).s16(w).s16(h).s8(kind).s8(sub_kind).s32(value)
    if kind in (2, 3):
        b.s32(param)
    return b.bytes()


def panel(ptype, x, y, w, h, items):
    """Section 3, ShopPanel(dis): short type, x, y, w, h; ubyte itemCount; items."""
    b = W().s16(ptype).s16(x).s16(y).s16(w).s16(h).u8(len(items))
    for it in items:
        b.raw(it)
    return b.bytes()


# ui image 1: a dark panel background. Item.paint draws a kind-1 item with the size of its cell
# (not of the item), so there is one cell per panel size: id -> (w, h).
UI_BG = 1
BG_CELLS = {0: (200, 200), 1: (200, 120), 2: (160, 80)}
WHITE, YELLOW, GREY, GREEN = 0xFFFFFF, 0xFFFF00, 0x505050, 0x30D030

# Widget kinds (WidgetRecord.draw): values by kind
WIDGETS = [
    widget(44, [("普通", WHITE), ("选中", YELLOW)]),   # save slot name; [0] colour, [1] highlight
    widget(45, [("普通", WHITE), ("选中", YELLOW)]),   # save slot date, same colours
    widget(46, [("文字", WHITE)]),                     # help/about text; [0] colour
    widget(47, [("关", GREY), ("开", GREEN)]),        # sound level cell; [1] for cells <= level
    widget(27, []),                                     # text lines; index 7 = sound label
]


def bg(w, h):
    """A kind-1 item drawing the panel background: the cell of that size."""
    cell = [c for c, size in BG_CELLS.items() if size == (w, h)][0]
    return item(0, 0, w, h, 1, cell, UI_BG)


def text_panel(ptype):
    """Help (23) / about (28): background and a kind-46 text area of 10 lines, 180 px wide. The
    panel draws /other/opt.png arrows at its top and bottom (type 23)."""
    return panel(ptype, 0, 0, 200, 200, [bg(200, 200), item(10, 18, 180, 160, 2, 0, 46, 0)])


def write_ui():
    images = [ui_image(UI_BG, png(200, 200, (20, 30, 60, 230)),
                       [(c, 0, 0, w, h) for c, (w, h) in sorted(BG_CELLS.items())])]
    panels = [
        # 21 save/load: three slots, each a name (44) over a date (45); index = slot - 1
        panel(21, 0, 0, 200, 120, [bg(200, 120)]
              + [item(20, 12 + i * 36, 160, 16, 2, 0, 44, i) for i in range(3)]
              + [item(20, 28 + i * 36, 160, 16, 2, 0, 45, i) for i in range(3)]),
        # 22 sound: the level label (27, index 7) and one cell per level (47, index 0, 1)
        panel(22, 0, 0, 160, 80, [bg(160, 80), item(0, 16, 160, 16, 2, 0, 27, 7),
                                  item(50, 46, 24, 12, 2, 0, 47, 0),
                                  item(86, 46, 24, 12, 2, 0, 47, 1)]),
        text_panel(23),
        text_panel(28),
    ]
    w = W().s16(len(images)).raw(b"".join(images))
    w.s16(len(WIDGETS)).raw(b"".join(WIDGETS))
    w.s16(len(panels)).raw(b"".join(panels))
    out("ui/game.bin", w.bytes())


# --------------------------------------------------------------------------------------------
# Small tables and texts
# --------------------------------------------------------------------------------------------

# /map/index.bin entries (short id, U8S name, byte); the reader keeps only their count.
MAPS = [(1, "村庄", 0)]


def write_map_index():
    """loadMapIndex: short n; n x (short, U8S, byte)."""
    w = W().s16(len(MAPS))
    for (mid, name, b) in MAPS:
        w.s16(mid).u8s(name).s8(b)
    out("map/index.bin", w.bytes())


def string_list(strings):
    """loadWords / loadHighScores: byte n (0..127); n x U8S."""
    assert len(strings) < 128
    w = W().s8(len(strings))
    for s in strings:
        w.u8s(s)
    return w.bytes()


# Random lines for speech bubbles whose text is '%'.
WORDS = ["今天天气不错。", "小心路上的怪物。", "欢迎来到村庄。"]

# Loading-screen tips (shown under 技巧).
TIPS = [
    "按5键攻击，连续按键可以打出连击。",
    "在战斗中按*键使用血怒石。",
    "按0键切换快捷栏，1、3、7、9键使用快捷栏中的物品或技能。",
    "记得经常存档，以免丢失游戏进度。",
]

# Help text: '|' breaks a line; long lines wrap to the text area (180 px).
HELP = "|".join([
    "【操作说明】",
    "方向键或2、4、6、8键：移动",
    "5键：攻击",
    "1、3、7、9键：使用快捷栏",
    "0键：切换快捷栏",
    "*键：使用血怒石",
    "#键：飞行或降落",
    "左软键：确定、打开菜单",
    "右软键：返回",
    "",
    "【游戏说明】",
    "与村民交谈可以接受任务，完成任务可以获得经验、金钱和物品。",
    "打败怪物可以获得经验，经验足够时等级提升，各项属性随之增长。",
    "在商店中可以购买和出售装备与物品。",
    "生命值为零时游戏结束，请注意及时补充生命。",
    "在菜单中可以查看人物属性、装备、物品、技能和任务，并可以存档。",
])

ABOUT = "|".join([
    "【关于】",
    "角色扮演游戏",
    "版本：1.0",
    "",
    "本游戏的数据与图片为占位内容，仅供测试使用。",
    "感谢您的游玩！",
])


def write_texts():
    out("word.bin", string_list(WORDS))
    out("hs.bin", string_list(TIPS))
    out("help.bin", W().utf(HELP).bytes())    # loadHelp: one UTF
    out("about.bin", W().utf(ABOUT).bytes())  # loadAbout: one UTF


# --------------------------------------------------------------------------------------------
# Images loaded by name (GameUtils.loadImage appends ".png")
# --------------------------------------------------------------------------------------------

CLEAR = (0, 0, 0, 0)


def write_images():
    imgs = {
        # Scene.loadImages: logos, centred on white
        "other/logo_mobile.png": png(100, 40, (30, 120, 200, 255)),
        "other/logo.png": png(100, 40, (200, 80, 30, 255)),
        # GameRunner diceImages: [0] panel corner (square: drawn rotated), [1] 18x18 bubble fill
        # tile, [2] bubble tail, [3] bubble top-left corner
        "dia/d0.png": png(8, 8, (136, 211, 227, 255)),
        "dia/d1.png": png(18, 18, (42, 20, 14, 230)),
        "dia/d2.png": png(12, 10, (136, 211, 227, 255)),
        "dia/d3.png": png(8, 8, (136, 211, 227, 255)),
        # Scene.loadMenu: r0 strip tile behind the entry, r2 ornament, fmenu = six stacked entries
        # (new game, continue, sound, help, about, exit), one sixth of the height each
        "dia/r0.png": png(64, 34, (60, 40, 20, 255)),
        "dia/r2.png": png(12, 18, (220, 180, 60, 255)),
        "other/fmenu.png": bands(148, 180, 6, [(180, 40, 40, 255), (40, 140, 40, 255),
                                               (40, 60, 180, 255), (160, 140, 30, 255),
                                               (120, 40, 160, 255), (40, 150, 150, 255)]),
        # ShopPanel static init: arrow drawn at the top and bottom of help/about, shop cursor
        "other/opt.png": png(10, 6, (255, 255, 0, 255)),
        # GameResources.loadStage(0): number strips and labels
        "other/n1.png": cells(187, 22, 11, (255, 255, 255, 255)),   # damage digits 17x22 + minus
        "other/n1t.png": cells(187, 22, 11, (255, 200, 200, 255)),
        "other/n1b.png": png(1, 1, CLEAR),
        "other/n4.png": cells(187, 22, 11, (255, 120, 120, 255)),
        "other/n4t.png": cells(187, 22, 11, (255, 160, 160, 255)),
        "other/n2.png": cells(165, 17, 11, (120, 255, 120, 255)),   # heal digits 15x17 + plus
        "other/n2t.png": cells(165, 17, 11, (160, 255, 160, 255)),
        "other/n3.png": cells(165, 17, 11, (120, 120, 255, 255)),
        "other/n3t.png": cells(165, 17, 11, (160, 160, 255, 255)),
        "other/num1.png": cells(80, 9, 10, (255, 255, 255, 255)),    # 8x9 digits
        "other/num2.png": cells(70, 7, 10, (255, 80, 80, 255)),      # 7x7 digits
        "other/num3.png": cells(70, 7, 10, (80, 255, 80, 255)),
        "other/num5.png": cells(70, 7, 10, (255, 255, 255, 255)),
        "other/num4.png": cells(66, 7, 11, (255, 255, 255, 255)),    # 6x7 digits, cell 10 = "/"
        "other/numj.png": cells(77, 7, 11, (255, 255, 0, 255)),      # 7x7 digits, cell 10 = "/"
        "other/numbig.png": cells(121, 12, 11, (255, 220, 0, 255)),  # combo digits, 11 cells
        "other/numlv.png": cells(100, 12, 10, (255, 255, 255, 255)),
        "other/numm.png": cells(60, 11, 10, (255, 255, 255, 255)),
        "other/sport.png": png(16, 16, (255, 255, 255, 255)),
        "other/miss.png": png(30, 12, (200, 200, 200, 255)),
        "other/misst.png": png(30, 12, (160, 160, 160, 255)),
        "other/crit.png": png(30, 12, (255, 60, 60, 255)),
        "other/critt.png": png(30, 12, (255, 120, 60, 255)),
        "other/batter.png": png(40, 12, (255, 200, 0, 255)),         # combo labels
        "other/batterb.png": png(40, 12, (255, 255, 255, 255)),
        # New-game story (scene 15): back scrolls up to -162, besaid drawn twice side by side,
        # title glyph sheet of 19x16 tiles, six per column, indices up to 29
        "intro/back.png": png(240, 482, (20, 20, 50, 255)),
        "intro/zhu.png": png(40, 40, (220, 220, 220, 255)),
        "intro/besaid.png": png(120, 60, (10, 10, 10, 255)),
        "intro/title.png": png(95, 96, pixel=lambda x, y: (
            (0, 0, 0, 0) if x % 19 in (0, 18) or y % 16 in (0, 15) else (230, 200, 120, 255))),
    }
    for path, data in imgs.items():
        out(path, data)


def write_music():
    out("bgm1.mid", midi())  # Settings.loadMusic("bgm1.mid") -> "/bgm1.mid", looped


# --------------------------------------------------------------------------------------------

def main():
    write_base()
    write_animations()
    write_scripts()
    write_ui()
    write_map_index()
    write_texts()
    write_states()
    write_images()
    write_music()
    total = sum(os.path.getsize(os.path.join(ROOT, p)) for p in WRITTEN)
    print("wrote %d files (%d bytes) under %s" % (len(WRITTEN), total, ROOT))


if __name__ == "__main__":
    main()
