#!/usr/bin/env python3
"""Writes the game's data files and blank placeholder art under src/main/resources/.

Run from anywhere:  python3 tools/make_resources.py

Idempotent: every run rewrites the files it owns, byte for byte the same. It never touches
src/main/resources/dcn.bin nor src/main/resources/bin/*.bin (written by others).

Each resource has one function (write_base, write_animations, ...); each record type has a
small helper that returns bytes (frame, animation, sheet, script, widget, panel, buff_state ...).
The byte layouts follow the Java readers (see the comment on each helper for the reader).
The data is the plainest that lets the game run: logo -> sound prompt -> intro -> main menu and
its dialogs (load slots, sound, help, about); and a new game: the story, loading, the player on
map 1 (walking, walls, flying and landing, a village head who talks, asks and hands out a task,
a portal to map 2 and back, a chest on map 2 that advances the task, two wolves and an idle boss),
with the item, skill, enemy and task tables and a bottom HUD (section "World"); the fights, the
in-game menu pages, the shops and the endings. Every picture is one flat colour of the size the
code needs.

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

def png(width, height, colour):
    """A blank RGBA PNG of one colour (r, g, b, a)."""
    rows = (b"\x00" + bytes(colour) * width) * height  # filter type 0 on each row

    def chunk(kind, data):
        c = struct.pack(">I", len(data)) + kind + data
        return c + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    ihdr = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(bytes(rows), 9)) + chunk(b"IEND", b""))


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
# Sheets 4 and 101 (the player's equipment sheets, GameResources.loadAnimationImages) and 5 (map
# characters) are made by world_sheets() in section "World".
SHEETS = {
    0: (16, 16, (255, 200, 0, 255)),   # small marker: cursors, arrows, sparks, auras
    1: (96, 64, (40, 90, 160, 255)),   # intro (157) and main-menu background (184)
    2: (32, 32, (200, 60, 60, 255)),   # title / story sprites (158-163)
}

# Animation ids -> sheet. Every id the front end and the first scenes ask for:
#   388 buff aura, 20 "press a key" prompt, 21 menu cursor, 1 HUD widget 50, 386/385 quick-slot
#   set marks, 224-227 edge arrows (GameResources.loadStage(0)); 157 intro; 184 menu background;
#   387 clouds (Cloud); 158-159 title sprites, 160-163 stage sprites (GameRunner.startStory);
#   2, 3 AnimTable.hitSparkIds (every map); 319 loot pickup (Monster).
ANIMATIONS = {}
for _id in (1, 2, 3, 20, 21, 224, 225, 226, 227, 319, 385, 386, 388):
    ANIMATIONS[_id] = 0
# 387 (the credits' clouds) is a white cloud of its own sheet: ending_sheets() / ending_animations()
for _id in (157, 184):
    ANIMATIONS[_id] = 1
for _id in range(158, 164):
    ANIMATIONS[_id] = 2


def write_animations():
    """/ani/index.act, /ani/game.act and the sheets /ani/<n>.bin.
    The world sheets (world_sheets) and animations (world_animations) are added here too."""
    for sid, (w, h, colour) in SHEETS.items():
        out("ani/%d.bin" % sid, sheet(png(w, h, colour), [(0, 0, 0, w, h)]))
    for sid, (png_bytes, rects) in world_sheets().items():
        out("ani/%d.bin" % sid, sheet(png_bytes, rects))
    for sid, (png_bytes, rects) in shop_sheets().items():  # the equipment vendor
        out("ani/%d.bin" % sid, sheet(png_bytes, rects))
    for sid, (png_bytes, rects) in ending_sheets().items():  # map 2's sign and stone, clouds
        out("ani/%d.bin" % sid, sheet(png_bytes, rects))
    entries = []
    for aid in sorted(ANIMATIONS):
        sid = ANIMATIONS[aid]
        w, h, _ = SHEETS[sid]
        entries.append((aid, plain_animation(sid, (w, h))))
    entries += world_animations()
    entries += shop_animations()
    entries += ending_animations()
    ids = [e[0] for e in entries]
    assert len(ids) == len(set(ids)), "animation id used twice"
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


# Script id -> list of commands. The world scripts are in WORLD_SCRIPTS (section "World").
SCRIPTS = {}


def write_scripts():
    """/script/index.scr + /script/game.scr (game.scr must exist even when empty)."""
    scripts = dict(SCRIPTS)
    for sid, commands in WORLD_SCRIPTS.items():
        assert sid not in scripts
        scripts[sid] = assemble(commands)
    index, blob = container([(sid, script(scripts[sid])) for sid in sorted(scripts)])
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
# ui image 2: the world HUD (panel 3): cell 0 the bar behind it (240 x 24), cells 1 and 2 the HP
# and energy fills (100 x 6), cut to the current share by widgets 2 and 3.
UI_HUD = 2
BG_CELLS = {0: (200, 200), 1: (200, 120), 2: (160, 80)}
WHITE, YELLOW, GREY, GREEN = 0xFFFFFF, 0xFFFF00, 0x505050, 0x30D030

# Widget kinds (WidgetRecord.draw): values by kind
WIDGETS = [
    widget(44, [("普通", WHITE), ("选中", YELLOW)]),   # save slot name; [0] colour, [1] highlight
    widget(45, [("普通", WHITE), ("选中", YELLOW)]),   # save slot date, same colours
    widget(46, [("文字", WHITE)]),                     # help/about text; [0] colour
    widget(47, [("关", GREY), ("开", GREEN)]),        # sound level cell; [1] for cells <= level
    widget(27, []),                                     # text lines; index 7 = sound label
    widget(2, [("图", UI_HUD), ("血", 1)]),             # HP bar: (ui image, cell) of the fill
    widget(3, [("图", UI_HUD), ("气", 2)]),             # energy (斗气) bar, the same way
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
                       [(c, 0, 0, w, h) for c, (w, h) in sorted(BG_CELLS.items())]),
              ui_image(UI_HUD, png(240, 36, (0, 0, 0, 160)), [(0, 0, 0, 240, 24), (1, 0, 24, 100, 6), (2, 0, 30, 100, 6)])]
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
        # 3 the world's bottom HUD (drawn while the map has monsters): HP and energy bars with
        # their numbers. Its widgets also give the full 240 x 320 clip back after the map is
        # drawn, which the task lines drawn after it (GameScreen.drawTaskLines) rely on.
        panel(3, 0, 296, 240, 24, [item(0, 0, 240, 24, 1, 0, UI_HUD),
                                   item(8, 4, 100, 16, 2, 0, 2, 0),
                                   item(128, 4, 100, 16, 2, 0, 3, 0)]),
    ]
    # 4 and 8-13 the in-game menu (frame and six pages), 15 and 17-20 its popups, 6 the gold
    # shop, 101 the vendor's popup, HUD 1, 29, 31: section "In-game menu ..." (menu_ui()).
    # 24 the 商城 list: a background; ShopPanel.paint draws the title and entries itself.
    menu_images_, menu_widgets_, menu_panels_ = menu_ui()
    images += menu_images_
    panels += menu_panels_
    panels.append(panel(24, 20, 60, 200, 200, [bg(200, 200)]))
    w = W().s16(len(images)).raw(b"".join(images))
    widgets = WIDGETS + menu_widgets_
    w.s16(len(widgets)).raw(b"".join(widgets))
    w.s16(len(panels)).raw(b"".join(panels))
    out("ui/game.bin", w.bytes())


# --------------------------------------------------------------------------------------------
# Small tables and texts
# --------------------------------------------------------------------------------------------

# /map/index.bin entries (short id, U8S name, byte); the reader keeps only their count.
MAPS = [(1, "村庄", 0), (2, "山洞", 0)]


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
        "other/fmenu.png": png(148, 180, (180, 40, 40, 255)),
        # ShopPanel static init: arrow drawn at the top and bottom of help/about, shop cursor
        "other/opt.png": png(10, 6, (255, 255, 0, 255)),
        # GameResources.loadStage(0): number strips and labels
        "other/n1.png": png(187, 22, (255, 255, 255, 255)),   # damage digits 17x22 + minus
        "other/n1t.png": png(187, 22, (255, 200, 200, 255)),
        "other/n1b.png": png(1, 1, (0, 0, 0, 0)),
        "other/n4.png": png(187, 22, (255, 120, 120, 255)),
        "other/n4t.png": png(187, 22, (255, 160, 160, 255)),
        "other/n2.png": png(165, 17, (120, 255, 120, 255)),   # heal digits 15x17 + plus
        "other/n2t.png": png(165, 17, (160, 255, 160, 255)),
        "other/n3.png": png(165, 17, (120, 120, 255, 255)),
        "other/n3t.png": png(165, 17, (160, 160, 255, 255)),
        "other/num1.png": png(80, 9, (255, 255, 255, 255)),    # 8x9 digits
        "other/num2.png": png(70, 7, (255, 80, 80, 255)),      # 7x7 digits
        "other/num3.png": png(70, 7, (80, 255, 80, 255)),
        "other/num5.png": png(70, 7, (255, 255, 255, 255)),
        "other/num4.png": png(66, 7, (255, 255, 255, 255)),    # 6x7 digits, cell 10 = "/"
        "other/numj.png": png(77, 7, (255, 255, 0, 255)),      # 7x7 digits, cell 10 = "/"
        "other/numbig.png": png(121, 12, (255, 220, 0, 255)),  # combo digits, 11 cells
        "other/numlv.png": png(100, 12, (255, 255, 255, 255)),
        "other/numm.png": png(60, 11, (255, 255, 255, 255)),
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
        "intro/title.png": png(95, 96, (230, 200, 120, 255)),
        # Credits (scene 36, GameScreen.loadBgImage): a plain placeholder picture, centred, fading
        # in (opaque: 29 frames) before the lines start; the lines are drawn 10 px under it (y 230)
        "dia/mv.png": png(160, 120, (40, 50, 80, 255)),
    }
    for path, data in imgs.items():
        out(path, data)


def write_music():
    out("bgm1.mid", midi())  # Settings.loadMusic("bgm1.mid") -> "/bgm1.mid", looped


# --------------------------------------------------------------------------------------------
# World (new game, maps, player, NPCs, scripts, item tables)
# --------------------------------------------------------------------------------------------
#
# Everything a new game reads after the story: the five tables GameResources.loadAll() reads
# (/skill, /equip, /goods, /enemy, /task), the player (/role), the two maps with their tiles,
# decorations and objects, the sheets and animations of everything drawn there, and the map
# scripts. Pixel positions below are map pixels; tiles and walkability cells are 16 px.

TILE = 16


# Sheets of the world: id -> (PNG, rects [(index, x, y, w, h)]).
#   4   the player's body (the equipment-dependent body sheet GameResources.loadAnimationImages
#       reloads for equipment ids other than 1-5/99): 0-3 standing facing up/down/left/right,
#       4 flying (on a cloud), 5 lying dead, 6 casting
#   101 the player's effect sheet (the second equipment sheet): 0 sword slash, 1 glow
#   5   map characters and objects: 0 village head, 1 portal, 2 chest, 3 wolf, 4 bandit chief,
#       5 dead wolf, 6 skill effect
PLAYER_SHEET, EFFECT_SHEET, WORLD_SHEET = 4, 101, 5


def world_sheets():
    player_rects = [(0, 0, 0, 24, 40), (1, 24, 0, 24, 40), (2, 48, 0, 24, 40), (3, 72, 0, 24, 40),
                    (4, 96, 0, 24, 40), (5, 120, 0, 40, 16), (6, 160, 0, 24, 40)]
    effect_rects = [(0, 0, 0, 32, 32), (1, 32, 0, 40, 40)]
    world_rects = [(0, 0, 0, 24, 40), (1, 24, 0, 32, 32), (2, 56, 0, 24, 16), (3, 80, 0, 32, 20),
                   (4, 112, 0, 32, 48), (5, 144, 0, 32, 10), (6, 176, 0, 24, 24)]
    return {
        PLAYER_SHEET: (png(184, 40, (40, 90, 200, 255)), player_rects),
        EFFECT_SHEET: (png(72, 40, (255, 250, 180, 160)), effect_rects),
        WORLD_SHEET: (png(200, 48, (150, 90, 40, 255)), world_rects),
    }


# Boxes of a frame (Animation.getOffsetX/Y, getWidthAt/getHeightAt): 0 body (tile and unit
# collision, touching, being hit; the lower part of the figure, its feet at the anchor), 1 attack
# hit area (only on hitting frames), 2 height reference (speech bubbles and overlays are raised by
# its height).
PLAYER_BOX0 = (-10, -16, 20, 16)
PLAYER_BOX2 = (-12, -40, 24, 40)
# Attack area in front of the player, by facing 0 up, 1 down, 2 left, 3 right.
PLAYER_HIT = {0: (-16, -60, 32, 36), 1: (-16, -8, 32, 32), 2: (-44, -36, 34, 36), 3: (10, -36, 34, 36)}
SLASH_AT = {0: (-16, -64), 1: (-16, -8), 2: (-44, -36), 3: (12, -36)}

# Player animation groups (PlayerController states): group -> (frames, ms per frame). Every group
# exists in the four facings (variant 0-3).
#   0 stand, 1 walk, 2-5 the four hits of the combo, 6 fly (hover), 7 fly (move), 8 cast,
#   10 take-off / landing, 11 death, 19 rage stone (血怒石)
PLAYER_GROUPS = {0: (2, 300), 1: (2, 150), 2: (3, 90), 3: (3, 90), 4: (3, 90), 5: (3, 110),
                 6: (2, 250), 7: (2, 150), 8: (3, 120), 10: (4, 110), 11: (3, 200), 19: (4, 120)}


def player_anim_id(group, variant):
    return 1000 + group * 10 + variant


def player_animation(group, facing):
    count, ms = PLAYER_GROUPS[group]
    frames = []
    for i in range(count):
        boxes = [box(0, *PLAYER_BOX0), box(2, *PLAYER_BOX2)]
        bob = -2 if (group in (1, 7) and i % 2) else 0
        if group in (6, 7):
            parts = [part(PLAYER_SHEET, 4, -12, -52 + bob)]
        elif group == 10:
            parts = [part(PLAYER_SHEET, 4, -12, -40 - 4 * i)]
        elif group == 11:
            parts = [part(PLAYER_SHEET, facing if i == 0 else 5, -12 if i == 0 else -20,
                          -40 if i == 0 else -16)]
        elif group in (8, 19):
            parts = [part(PLAYER_SHEET, 6, -12, -40), part(EFFECT_SHEET, 1, -20, -44)]
        else:
            parts = [part(PLAYER_SHEET, facing, -12, -40 + bob)]
        if 2 <= group <= 5 and i == 1:
            parts.append(part(EFFECT_SHEET, 0, *SLASH_AT[facing]))
            boxes.append(box(1, *PLAYER_HIT[facing]))
        if group == 19 and i == 1:
            # the rage stone (血怒石): PlayerController.refreshSlot hits (99999 to every active
            # monster) only on frames with a box 1; this one covers the screen
            boxes.append(box(1, -120, -200, 240, 320))
        frames.append(frame(ms, parts, boxes))
    return animation(frames)


def player_slots():
    return [(player_anim_id(g, v), g, v, 0) for g in sorted(PLAYER_GROUPS) for v in range(4)]


# Other animations: id -> body
NPC_ANIM, PORTAL_ANIM, CHEST_ANIM = 3001, 3002, 3003
WOLF_ANIMS = {0: 2001, 1: 2002, 2: 2003, 9: 2004, 11: 2005}
BOSS_ANIMS = {0: 2101, 1: 2102, 2: 2103, 9: 2104, 11: 2105}
SKILL_ANIMS = {1: 4001, 2: 4002}
# Combat (issue 9): 4011 the heal glow of skill 1 (group 15, the skill effect drawn on the
# player), 4013 the flying sword of skill 3 (group 24, one per Projectile; box 1 = its hit area)
HEAL_GLOW_ANIM, FLYING_SWORD_ANIM = 4011, 4013


def still(sheet_id, rect, w, h, body_box, frames=2, ms=300, bob=0):
    out_frames = []
    for i in range(frames):
        out_frames.append(frame(ms, [part(sheet_id, rect, -w // 2, -h - (bob if i % 2 else 0))],
                                [box(0, *body_box), box(2, -w // 2, -h, w, h)]))
    return animation(out_frames)


def unit_animation(rect, w, h, group, dead_rect=None, reach=12):
    """Monster looks: the same picture for every group; group 2 (attack) has an attack box around
    the body, group 11 (death) ends on the dead picture."""
    body_box = (-w // 2, -h // 2, w, h // 2)
    frames = []
    if group == 11:
        for r, (rw, rh) in ((rect, (w, h)), (dead_rect, (w, 10))):
            frames.append(frame(200, [part(WORLD_SHEET, r, -rw // 2, -rh)],
                                [box(0, *body_box), box(2, -w // 2, -h, w, h)]))
        return animation(frames)
    for i in range(3 if group == 2 else 2):
        boxes = [box(0, *body_box), box(2, -w // 2, -h, w, h)]
        if group == 2 and i == 1:
            boxes.append(box(1, -w // 2 - reach, -h - reach, w + 2 * reach, h + 2 * reach))
        dy = -2 if (group in (1, 9) and i % 2) else 0
        frames.append(frame(150, [part(WORLD_SHEET, rect, -w // 2, -h + dy)], boxes))
    return animation(frames)


def world_animations():
    entries = [(player_anim_id(g, v), player_animation(g, v))
               for g in sorted(PLAYER_GROUPS) for v in range(4)]
    entries.append((NPC_ANIM, still(WORLD_SHEET, 0, 24, 40, (-10, -16, 20, 16), bob=1)))
    entries.append((PORTAL_ANIM, still(WORLD_SHEET, 1, 32, 32, (-16, -32, 32, 32), ms=200, bob=2)))
    entries.append((CHEST_ANIM, still(WORLD_SHEET, 2, 24, 16, (-12, -16, 24, 16), frames=1)))
    for g, aid in WOLF_ANIMS.items():
        entries.append((aid, unit_animation(3, 32, 20, g, dead_rect=5)))
    for g, aid in BOSS_ANIMS.items():
        entries.append((aid, unit_animation(4, 32, 48, g, dead_rect=5, reach=32)))
    for sid, aid in SKILL_ANIMS.items():
        entries.append((aid, animation([frame(120, [part(PLAYER_SHEET, 6, -12, -40),
                                                    part(WORLD_SHEET, 6, -12, -52 + 4 * i)],
                                             [box(0, *PLAYER_BOX0), box(2, *PLAYER_BOX2)]
                                             + ([box(1, -40, -56, 80, 72)] if i == 1 else []))
                                       for i in range(3)])))
    entries.append((HEAL_GLOW_ANIM, animation([frame(120, [part(EFFECT_SHEET, 1, -20, -44 - 2 * i)],
                                                     [box(0, *PLAYER_BOX0), box(2, *PLAYER_BOX2)])
                                               for i in range(4)])))
    entries.append((FLYING_SWORD_ANIM, animation([frame(80, [part(WORLD_SHEET, 6, -12, -24)],
                                                        [box(0, -12, -24, 24, 24),
                                                         box(1, -16, -28, 32, 32),
                                                         box(2, -12, -24, 24, 24)])
                                                  for _ in range(2)])))
    return entries


# ---- item tables ------------------------------------------------------------------------------

def image_section(images):
    """The first section of /skill, /equip and /goods game.bin: short n; n x (short id, int size,
    PNG)."""
    w = W().s16(len(images))
    for ident, data in images:
        w.s16(ident).s32(len(data)).raw(data)
    return w.bytes()


def skill(ident, name, desc, kind, sub_type, costs, slots, portrait, level=1, attribute=1,
          sprites=()):
    """CharacterData(dis): short id; U8S name; U8S description; byte level (0 = not learned);
    byte kind (0 and 3 are the player's); byte attribute; byte subType (kind 3: 1 dash, 2 charge,
    3 summon); short (skipped); byte n x (byte, short stat); byte n x (byte type (2 stat cost,
    3 cooldown), byte target stat, byte mode (0 flat, 1 %), short value); byte n x SpriteInfo
    (7 bytes); byte n x (short stateId, byte chance, byte turns); the animation slots
    (readSkillSlots); short portrait id (a /skill image).
    sprites: SpriteInfo (byte cap stat, byte, byte target stat, byte, byte mode (0 flat, 1 % of
    the cap), short amount): what an attribute-1 skill restores (PlayerController.updateEvent)."""
    w = W().s16(ident).u8s(name).u8s(desc).s8(level).s8(kind).s8(attribute).s8(sub_type).s16(0)
    w.s8(0)
    w.s8(len(costs))
    for (typ, target, mode, value) in costs:
        w.s8(typ).s8(target).s8(mode).s16(value)
    w.s8(len(sprites))
    for (cap, target, mode, amount) in sprites:
        w.s8(cap).s8(0).s8(target).s8(0).s8(mode).s16(amount)
    w.s8(0)
    return w.raw(anim_slots(slots)).s16(portrait).bytes()


# Skills 1 and 2 are the ones quick slots 1 and 2 of set 0 hold (RoleProfile.setSlotConfig).
SKILLS = [
    skill(1, "回春术", "消耗斗气，恢复少量生命。", 0, 0, [(2, 6, 0, 20), (3, 0, 0, 60)],
          [(SKILL_ANIMS[1], 8, v, 0) for v in range(4)], 1),
    skill(2, "疾风步", "向前冲刺，撞开挡路的敌人。", 3, 1, [(2, 6, 0, 10), (3, 0, 0, 40)],
          [(SKILL_ANIMS[2], 23, v, 0) for v in range(4)], 2),
]
# Combat (issue 9). Skill 1 also gets its effect (group 15, which ends the skill when it has
# played) and what it restores: 30 % of the HP maximum (stat 4). Skill 3 飞剑诀 (kind 3, subType 3
# summon, attribute 6: PlayerController.updateEvent moves the two Projectiles, which hit with their
# box 1): cast group 8, projectile group 24. Skill 101 is the boss's melee attack (kind 1, not the
# player's; attribute 2: Monster2 attacks with its own group-2 animation when the player is near).
SKILLS[0] = skill(1, "回春术", "消耗斗气，恢复少量生命。", 0, 0, [(2, 6, 0, 20), (3, 0, 0, 60)],
                  [(SKILL_ANIMS[1], 8, v, 0) for v in range(4)]
                  + [(HEAL_GLOW_ANIM, 15, v, 0) for v in range(4)], 1, sprites=[(4, 4, 1, 30)])
SKILLS.append(skill(3, "飞剑诀", "召唤两柄飞剑绕身斩敌。", 3, 3, [(2, 6, 0, 15), (3, 0, 0, 80)],
                    [(SKILL_ANIMS[1], 8, v, 0) for v in range(4)]
                    + [(FLYING_SWORD_ANIM, 24, v, 0) for v in range(4)], 2, attribute=6))
SKILLS.append(skill(101, "劈砍", "山贼头目的近身攻击。", 1, 0, [], [], 0, attribute=2))


def write_skills():
    images = [(1, png(16, 16, (80, 220, 120, 255))), (2, png(16, 16, (80, 160, 255, 255)))]
    out("skill/game.bin", image_section(images) + W().s16(len(SKILLS)).bytes() + b"".join(SKILLS))


def equip(ident, name, desc, slot_type, level, price, value, stats, bonuses, icon, shop_flag=0):
    """ItemData(dis): short itemId; U8S itemName; U8S description; byte slotType (1 and 8 on the
    weapon tab); byte shopFlag (0 = sold in shops); short requiredLevel; int price; int value
    (sell price); primary slot values: stats, then bonuses (% added by stat goods); short icon id
    (an /equip image)."""
    return (W().s16(ident).u8s(name).u8s(desc).s8(slot_type).s8(shop_flag).s16(level)
            .s32(price).s32(value).bytes()
            + slot_values(stats, 1) + slot_values(bonuses, 1) + W().s16(icon).bytes())


# Equipment 6 is what a new player wears (RoleProfile).
EQUIPMENT = [
    equip(6, "木剑", "村里铁匠削的木剑。", 1, 1, 100, 50, {0: 5}, {}, 1),
    equip(7, "青铜剑", "锋利的青铜剑。", 1, 2, 1000, 500, {0: 20}, {0: 5}, 1),
    equip(8, "布甲", "结实的粗布衣服。", 2, 1, 500, 250, {1: 10, 4: 50}, {4: 5}, 2),
]


def write_equipment():
    images = [(1, png(16, 16, (200, 200, 220, 255))), (2, png(16, 16, (160, 120, 80, 255)))]
    out("equip/game.bin", image_section(images) + W().s16(len(EQUIPMENT)).bytes()
        + b"".join(EQUIPMENT))


def goods(ident, name, desc, category, buy, sell, effects=(), icon=1, cooldown=0):
    """LevelInfo(dis): short recordId; U8S name; U8S description; byte; byte category (0/1/3
    usable, 1/3 sold in the gold shop, 3 raises a maximum for good, 4 task item); byte; short;
    short level; byte; int buy price; int sell price; byte n x (byte stat, byte, byte mode
    (0 flat, 1 %), short amount); byte n x (short stateId, byte turns); animation slots
    (readSkillSlots); short icon id (a /goods image)."""
    w = (W().s16(ident).u8s(name).u8s(desc).s8(0).s8(category).s8(0).s16(0).s16(cooldown).s8(0)
         .s32(buy).s32(sell).s8(len(effects)))
    for (stat, mode, amount) in effects:
        w.s8(stat).s8(0).s8(mode).s16(amount)
    return w.s8(0).raw(anim_slots([])).s16(icon).bytes()


# Goods 1-4 raise attack, defence, energy and HP for good (RoleProfile.getStatBonus reads them);
# 5 血怒石 (rage stone: no stat keys, so using it starts the rage buff); 14 recovers HP (the
# automatic recovery stone), 15 recovers energy (quick slot 4); 16 is the task item of task 2.
GOODS = [
    goods(1, "力量丹", "永久提升攻击力。", 3, 2000, 100, [(0, 0, 5)]),
    goods(2, "金刚丹", "永久提升防御力。", 3, 2000, 100, [(1, 0, 5)]),
    goods(3, "聚气丹", "永久提升斗气上限。", 3, 2000, 100, [(6, 0, 10)]),
    goods(4, "培元丹", "永久提升生命上限。", 3, 2000, 100, [(4, 0, 20)]),
    goods(5, "血怒石", "战斗中按*键使用，秒杀一切敌人。", 1, 0, 0),
    goods(14, "归灵石", "恢复一半生命。", 1, 100, 50, [(4, 1, 50)]),
    goods(15, "聚灵石", "恢复一半斗气。", 1, 100, 50, [(6, 1, 50)]),
    goods(16, "信物", "村长遗失的玉佩。", 4, 0, 0),
]


def write_goods():
    out("goods/game.bin", image_section([(1, png(16, 16, (120, 230, 200, 255)))])
        + W().s16(len(GOODS)).bytes() + b"".join(GOODS))


def enemy(ident, name, aggro, speed, stats, drops, anims, ranged=0, skills=()):
    """UnitTemplate(dis): short typeId; U8S name; U8S description (a number: status widget 6
    shows it as one); byte; byte; short; ubyte sightRange (aggro distance in px); byte
    healThreshold; ubyte attackRange (0 melee, else ranged reach); byte moveSpeed (speed when
    chasing); secondary slot values;
    byte n x (short, byte, byte); byte n x drop (byte type 0 exp/1 gold/2 equipment/3 goods, short
    id, short amount, byte chance %); byte n x (short skillId, byte); animation slots (created when
    first used).
    skills: (skill id, weight): the boss's actions (Monster2.pickNextAction; attribute 2 = melee).
    A Monster2 with a melee action closes in until it is within attackRange (ranged) px."""
    w = (W().s16(ident).u8s(name).u8s("10").s8(0).s8(0).s16(0).u8(aggro).s8(0).u8(ranged)
         .s8(speed).raw(slot_values(stats, 2)).s8(0).s8(len(drops)))
    for (typ, ident2, amount, chance) in drops:
        w.s8(typ).s16(ident2).s16(amount).s8(chance)
    slots = [(aid, g, v, 0) for g, aid in sorted(anims.items()) for v in range(4)]
    w.s8(len(skills))
    for (sid, weight) in skills:
        w.s16(sid).s8(weight)
    return w.raw(anim_slots(slots)).bytes()


ENEMIES = [
    # 1 wolf (map 1): HP 30, defence 1 (the starting player's 15 attack kills it in two or three
    # hits), attack 12 (24 damage a bite against defence 5). Experience 60 at its death (two
    # wolves = level 2); the pickup (effect 319) flying to the player then rolls gold 30 (100 %),
    # goods 14 ×1 (100 %), goods 5 血怒石 ×1 (100 %) and equipment 7 (20 %).
    enemy(1, "野狼", 48, 2, {0: 12, 1: 1, 4: 30, 10: 5, 11: 5},
          [(0, 0, 60, 100), (1, 0, 30, 100), (3, 14, 1, 100), (3, 5, 1, 100), (2, 7, 1, 20)],
          WOLF_ANIMS),
    # 2 bandit chief (boss of map 2, Monster2): HP 90, defence 1, attack 20 (40 damage a blow);
    # melee action skill 101, closes in to 40 px (its blow reaches 32 px around its body). Rewards at its death (Monster2.takeDamage, all
    # given): experience 200, gold 500, equipment 8, goods 5; then its script (BOSS_SCRIPT).
    enemy(2, "山贼头目", 96, 2, {0: 20, 1: 1, 4: 90, 10: 10, 11: 5},
          [(0, 0, 200, 100), (1, 0, 500, 100), (2, 8, 1, 100), (3, 5, 1, 100)], BOSS_ANIMS,
          ranged=40, skills=[(101, 10)]),
]


def write_enemies():
    out("enemy/game.bin", W().s16(len(ENEMIES)).bytes() + b"".join(ENEMIES))


# Tasks: (id, name, description). The village head (map 1) starts task 2, whose target (the
# chest) is on map 2: the task id equals the map id because GameScreen.setTouch looks the id up
# in the payload of the entry points (see MAP1 below).
TASKS = [
    (1, "除掉野狼", "村子西北的野狼经常伤人，去消灭它们。"),
    (2, "寻找信物", "到村子东边的山洞里找回村长的信物。"),
]


def write_tasks():
    """loadTaskData: short n (at least 1); n x (short id, U8S name, U8S description)."""
    w = W().s16(len(TASKS))
    for (ident, name, desc) in TASKS:
        w.s16(ident).u8s(name).u8s(desc)
    out("task/game.bin", w.bytes())


# ---- the player -------------------------------------------------------------------------------

ROLE_ID = 1
# Levels: (level, experience needed to reach it, stats). File 1_1 holds levels 1-5, 1_2 6-10.
LEVELS = [(lv, 0 if lv == 1 else 50 * lv * (lv - 1),
           {0: 10 + 4 * (lv - 1), 1: 5 + 2 * (lv - 1), 4: 200 + 40 * (lv - 1), 6: 100 + 10 * (lv - 1),
            10: 3, 11: 2}) for lv in range(1, 11)]
LEVEL_FILES = [(1, 1, 5), (2, 6, 10)]


def write_role():
    """/role/index.bin: short (skipped), short roleId, U8S (skipped).
    /role/<id>.bin (RoleProfile): byte; byte startLevel; byte maxLevel; byte; short; byte n x
    (byte file suffix, byte first level, byte last level); the animation slots (group = player
    state, variant = facing).
    /role/<id>_<suffix>.bin (loadLevelCache): per level byte level, int experience, primary slot
    values."""
    out("role/index.bin", W().s16(0).s16(ROLE_ID).u8s("主角").bytes())
    w = W().s8(0).s8(1).s8(LEVELS[-1][0]).s8(0).s16(0).s8(len(LEVEL_FILES))
    for (suffix, first, last) in LEVEL_FILES:
        w.s8(suffix).s8(first).s8(last)
    out("role/%d.bin" % ROLE_ID, w.raw(anim_slots(player_slots())).bytes())
    for (suffix, first, last) in LEVEL_FILES:
        r = W()
        for (lv, exp, stats) in LEVELS:
            if first <= lv <= last:
                r.s8(lv).s32(exp).raw(slot_values(stats, 1))
        out("role/%d_%d.bin" % (ROLE_ID, suffix), r.bytes())


# ---- scripts ----------------------------------------------------------------------------------
# A script is a list of commands; a string item "NAME:" is a label, and a jump's target may be
# given as "@NAME" (assemble() resolves it to the command index).

def expr_cmd(op, left, right):
    """Commands \\b (compare), \\t (set), \\f (add), \\r (subtract), \\n, \\x0b, \\x0e, \\x0f:
    char 1 = length L of the left text, then left, one separator, then right."""
    return (op, chr(len(left)) + left + " " + right)


def jump(op, label):
    return (op, "@" + label)


def bubble(kind, text, x=0, y=0, direction=0):
    """\\x14: [1] kind (0 anchored on the player, 99 at screen x, y), [2] x, [3] y, [4] direction
    (for kind 99: 1 box above the point, 2 below), [5], [6] unused, [7..] text: char 0 names the
    colour of the speaker's name (黄/蓝/红/绿), and the text needs a '：' after the name."""
    assert "：" in text and text[0] in "黄蓝红绿"
    return cmd("\x14", kind, x, y, direction, 0, 0, text)


def dialog(kind, text):
    """\\x15: [1] dialog type (4 = yes/no: left soft 是 sets flags[5] = 1, right soft 否 2),
    [2] unused, [3..] text."""
    return cmd("\x15", kind, 0, text)


def assemble(commands):
    labels = {}
    plain = []
    for c in commands:
        if isinstance(c, str) and c.endswith(":") and len(c) > 1 and c[0] != "\x01":
            labels[c[:-1]] = len(plain)
        else:
            plain.append(c)
    result = []
    for c in plain:
        if isinstance(c, tuple):
            op, arg = c
            if arg.startswith("@"):
                arg = chr(labels[arg[1:]])
            c = op + arg
        result.append(c)
    return result


LOCK, UNLOCK = cmd("1", 1), cmd("1", 0)  # GameState.inputLocked: the player ignores keys
HALT = "c"
NPC_BUBBLE = dict(x=120, y=96, direction=1)

UNLOCK_KEYS = cmd("1", 0)  # the same command as UNLOCK, named for the entry scripts
# flags[10]: 1 once the map-1 entry script has unlocked the player skills
SKILL_FLAG = 10

# Script ids
ENTRY_MAP1, ENTRY_MAP2 = 1, 2
NPC_SCRIPT, PORTAL_TO_MAP2 = 10, 11
CHEST_SCRIPT, PORTAL_TO_MAP1 = 21, 22
TASK_ID, TASK_ITEM, TASK_COUNTER = 2, 16, 0
CHEST_X, CHEST_Y = 160, 96

WORLD_SCRIPTS = {
    # Map entry scripts (object type 0): run while the view is black after loading. flags[4] =
    # 120 opens the in-game menu (>= 20) and the 商城 (> 100); ',' 'c' opens the view (kind 100,
    # which sets Settings.transitionDone, needed by the menu keys).
    # Both also give the keys back ('1' 0): GameState.inputLocked survives a game that ended
    # locked (the game end '+' 999 leaves it set) into the next game or a loaded one.
    # Map 1 also unlocks the three player skills once (flags[10] = 1 after it), each on its quick
    # slot: '+' kind 0 = PlayerController.applyStateChange(skill id), RoleProfile.setSlotConfig:
    # 1 -> set 0 slot 0 (key 1), 2 -> set 0 slot 1 (key 3), 3 -> set 0 slot 2 (key 7). Run again
    # (map 1 entered again, a game loaded) it skips them, so the chosen slot set stays.
    ENTRY_MAP1: [UNLOCK_KEYS, expr_cmd("\t", "R4", "L120"),
                 expr_cmd("\b", "R%d" % SKILL_FLAG, "L1"),
                 jump("\x02", "open"),
                 cmd("+", 0, 1), cmd("+", 0, 2), cmd("+", 0, 3),
                 expr_cmd("\t", "R%d" % SKILL_FLAG, "L1"),
                 "open:",
                 cmd(",", "c", 0), HALT],
    ENTRY_MAP2: [UNLOCK_KEYS, expr_cmd("\t", "R4", "L120"), cmd(",", "c", 0), HALT],
    # The village head (map 1). flags[6] is the stage of task 2: 0 not offered yet, 1 accepted,
    # 2 done. The question's answer arrives in flags[5] (1 是, 2 否).
    NPC_SCRIPT: [
        LOCK,
        expr_cmd("\b", "R6", "L0"),
        jump("\x03", "stage1"),
        bubble(99, "黄村长：勇士，村东山洞里藏着我的信物，你能帮我取回来吗？", **NPC_BUBBLE),
        dialog(4, "是否接受村长的委托？"),
        expr_cmd("\b", "R5", "L1"),
        jump("\x03", "declined"),
        expr_cmd("\t", "R6", "L1"),
        bubble(0, "蓝我：包在我身上！"),
        # task 2: kind 2 (goods), goods 16, goal 1, counter 0, target the chest on map 2
        cmd("\x17", TASK_ID, 2, TASK_ITEM, 1, TASK_COUNTER, CHEST_X, CHEST_Y, 2),
        bubble(99, "黄村长：多谢！山洞的入口就在村子东边。", **NPC_BUBBLE),
        jump("\x01", "end"),
        "declined:",
        bubble(99, "黄村长：那好吧，改变主意了再来找我。", **NPC_BUBBLE),
        jump("\x01", "end"),
        "stage1:",
        expr_cmd("\b", "R6", "L1"),
        jump("\x03", "done"),
        expr_cmd("\b", "V%d" % TASK_COUNTER, "L1"),
        jump("\x05", "notyet"),
        cmd("\x18", TASK_ID),
        expr_cmd("\r", "W%d" % TASK_ITEM, "L1"),
        expr_cmd("\f", "H22", "L500"),
        expr_cmd("\t", "R6", "L2"),
        bubble(99, "黄村长：太好了，正是我的信物！这五百两银子是给你的谢礼。", **NPC_BUBBLE),
        jump("\x01", "end"),
        "notyet:",
        bubble(99, "黄村长：信物找到了吗？山洞就在村子东边。", **NPC_BUBBLE),
        jump("\x01", "end"),
        "done:",
        bubble(99, "黄村长：多谢你了，勇士。", **NPC_BUBBLE),
        "end:",
        UNLOCK,
        HALT,
    ],
    # Portals: change the map; the script ends on the new map, whose entry script opens the view.
    PORTAL_TO_MAP2: [cmd("$", 2), HALT],
    PORTAL_TO_MAP1: [cmd("$", 1), HALT],
    # The chest in the cave (map 2): while task 2 is active and the item not yet found, gives
    # goods 16 and sets the task counter to 1 (the HUD line becomes 信物(1/1)).
    CHEST_SCRIPT: [
        LOCK,
        expr_cmd("\b", "R6", "L1"),
        jump("\x03", "empty"),
        expr_cmd("\b", "V%d" % TASK_COUNTER, "L1"),
        jump("\x07", "empty"),
        expr_cmd("\f", "W%d" % TASK_ITEM, "L1"),
        expr_cmd("\t", "V%d" % TASK_COUNTER, "L1"),
        bubble(0, "绿提示：你找到了村长的信物。"),
        jump("\x01", "end"),
        "empty:",
        bubble(0, "绿提示：箱子里什么也没有。"),
        "end:",
        UNLOCK,
        HALT,
    ],
}


# The bandit chief's own script (boss on map 2, flag 0: stepped by the boss every frame).
#   1. idle (Monster2.awake false) until the player comes near: x >= 200 and y < 200, then woken
#      ('0' kind 4: it closes in and attacks with skill 101);
#   2. its death: the last blow sets Settings.ready false and the death animation waits for it, so
#      as soon as its HP (%2) is 0 the script opens the view at once (',' kind 5 = beginScroll
#      kind 1), which sets ready again;
#   3. once the death animation has ended (its type id 2 in the beaten-boss queue, B2):
#      flags[9] = 1 and the message "山贼头目被打败了！" (dialog type 2: any key closes it).
# If the boss dies before it was woken, step 1 goes straight to step 2.
BOSS_SCRIPT = 23
BOSS_FLAG = 9
WORLD_SCRIPTS[BOSS_SCRIPT] = [
    "near:",
    expr_cmd("\b", "%2", "L0"),
    jump("\x02", "killed"),
    expr_cmd("\b", "P0", "L200"),
    jump("\x05", "near"),
    expr_cmd("\b", "P1", "L200"),
    jump("\x07", "near"),
    cmd("0", 4, 2, 1),
    "fight:",
    expr_cmd("\b", "%2", "L0"),
    jump("\x03", "fight"),
    "killed:",
    cmd(",", 5, 0),
    "dead:",
    expr_cmd("\b", "B2", "L1"),
    jump("\x03", "dead"),
    expr_cmd("\t", "R%d" % BOSS_FLAG, "L1"),
    dialog(2, "山贼头目被打败了！"),
    HALT,
]


# ---- maps -------------------------------------------------------------------------------------

def entry_script(script_id):
    """Object type 0: byte k; k x (short scriptId (> 0: the map's entry script), byte); short,
    short, byte (unused)."""
    return W().s8(0).s8(1).s16(script_id).s8(0).s16(0).s16(0).s8(0).bytes()


def scripts_of(scripts):
    """Actor.readScripts: byte k; k x (short scriptId, byte flag: 0 runs by itself, else runs
    when the player touches the actor)."""
    w = W().s8(len(scripts))
    for (sid, flag) in scripts:
        w.s16(sid).s8(flag)
    return w.bytes()


def map_actor(kind, type_id, x, y, facing=1, scripts=(), mode=0, shop_id=0, target_id=0,
              variant=0, payload=(), looks=None):
    """Object types 1, 4-7, 9 (MapActor(byte, dis)): short typeId; byte facing; scripts; short x;
    short y; byte mode; short shopId; short targetId; byte variant; byte n x short payload;
    animation slots (group 0 stand, variant = facing). Kind 6 with variant 1 is an entry point:
    the player arriving from map targetId is placed there."""
    w = W().s8(kind).s16(type_id).s8(facing).raw(scripts_of(scripts)).s16(x).s16(y).s8(mode)
    w.s16(shop_id).s16(target_id).s8(variant).s8(len(payload))
    for p in payload:
        w.s16(p)
    slots = [] if looks is None else [(looks, 0, v, 0) for v in range(4)]
    return w.raw(anim_slots(slots)).bytes()


def monster(type_id, x, y, wander=24, respawn=30):
    """Object type 2 (Monster): short typeId; short respawnDelay; byte wander range; scripts;
    short x; short y; byte."""
    return W().s8(2).s16(type_id).s16(respawn).s8(wander).raw(scripts_of([])).s16(x).s16(y).s8(0).bytes()


def boss(type_id, x, y, facing=1, scripts=()):
    """Object type 3 (Monster2): short typeId; byte facing; scripts; short x; short y; byte. It
    stays idle until a script wakes it (opcode '0' kind 4). A script with flag 0 (Actor.autoScript)
    is stepped by the boss itself every frame from the map's start (Actor.updateScripts)."""
    return W().s8(3).s16(type_id).s8(facing).raw(scripts_of(scripts)).s16(x).s16(y).s8(0).bytes()


def tile_sprite(cell_id, x, y, layer=0):
    """TileSprite: short cellId (image /cell/<id>); byte transform; byte layer (0 = sorted with
    the actors); byte; short x; short y (top); short; short."""
    return W().s16(cell_id).s8(0).s8(layer).s8(0).s16(x).s16(y).s16(0).s16(0).bytes()


def tilemap(name, grid, tile_frame, tileset, objects, sprites):
    """TileMap(id, ..): short name length + UTF-8 name; short width, height (tiles); byte, byte
    tileSize; byte, byte cellSize; byte; byte n x byte (images /mapblock/<n>); per column, per
    row: base cell, overlay cell (byte image index (< 0 empty), byte frame (1-based), byte
    transform, byte); short n objects; short n TileSprites; walkability grid (one byte per cell,
    column by column: 0 free, 1 blocks walking (flying passes, landing refused), 2 blocks
    flying too); short n backgrounds.
    grid: list of rows of walkability values; tile_frame(value) -> tile frame."""
    h, w = len(grid), len(grid[0])
    name_bytes = name.encode("utf-8")
    b = W().s16(len(name_bytes)).raw(name_bytes).s16(w).s16(h).s8(TILE).s8(TILE).s8(TILE).s8(TILE)
    b.s8(0).s8(1).s8(tileset)
    for c in range(w):
        for r in range(h):
            b.s8(0).s8(tile_frame(grid[r][c])).s8(0).s8(0)
            b.s8(-1).s8(0).s8(0).s8(0)
    b.s16(len(objects)).raw(b"".join(objects))
    b.s16(len(sprites)).raw(b"".join(sprites))
    for c in range(w):
        for r in range(h):
            b.s8(grid[r][c])
    b.s16(0)
    return b.bytes()


def grid_with(w, h, areas):
    """A w x h grid with a border of 2 and the given (value, col0, row0, col1, row1) areas
    (inclusive)."""
    g = [[2 if r in (0, h - 1) or c in (0, w - 1) else 0 for c in range(w)] for r in range(h)]
    for (v, c0, r0, c1, r1) in areas:
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                g[r][c] = v
    return g


# Map 1 村庄, 30 x 30 tiles (480 x 480 px).
#   start (kind 6, entry from "map 1" = new game)   (240, 240)
#   village head (kind 4, script 10)                (240, 144)   96 px north of the start
#   portal to map 2 (kind 7, script 11)             (432, 240)   touched from x >= 394 while
#                                                                y is 196-268 (box 32 x 32 above
#                                                                the point, + 12 px)
#   arrival from map 2 (kind 6, targetId 2)         (384, 240)   payload [2]: the task arrow
#   wall (2): column 12, rows 11-16                 x 192-208, y 176-272 (walking west from the
#                                                   start stops at x 212-217)
#   pond (1): columns 13-19, rows 17-20             x 208-320, y 272-336 (walking south from the
#                                                   start stops at y 272-277; flying passes;
#                                                   landing refused while over it)
#   wolves (type 2, enemy 1)                        (72, 72), (120, 88)
#   tree (/cell/1)                                  top-left (400, 56)
MAP1_GRID = grid_with(30, 30, [(2, 12, 11, 12, 16), (1, 13, 17, 19, 20)])
MAP1_OBJECTS = [
    entry_script(ENTRY_MAP1),
    map_actor(6, 3, 240, 240, facing=1, variant=1, target_id=1),
    map_actor(6, 4, 384, 240, facing=2, variant=1, target_id=2, payload=[2]),
    map_actor(4, 1, 240, 144, facing=1, scripts=[(NPC_SCRIPT, 1)], looks=NPC_ANIM),
    map_actor(7, 2, 432, 240, facing=1, scripts=[(PORTAL_TO_MAP2, 1)], looks=PORTAL_ANIM),
    monster(1, 72, 72),
    monster(1, 120, 88),
]

# Map 2 山洞, 20 x 25 tiles (320 x 400 px).
#   arrival from map 1 (kind 6, targetId 1)         (160, 312)
#   portal back to map 1 (kind 7, script 22)        (160, 376)   touched from y >= 332 (x 108-212)
#   chest (kind 7, script 21)                       (160, 96)    touched from y <= 124
#   bandit chief (type 3, enemy 2; idle)            (256, 96)
#   rocks (2): columns 3-5 and 14-16, rows 9-11     x 48-96 and 224-272, y 144-192
#   rock (/cell/2)                                  top-left (32, 280)
MAP2_GRID = grid_with(20, 25, [(2, 3, 9, 5, 11), (2, 14, 9, 16, 11)])
MAP2_OBJECTS = [
    entry_script(ENTRY_MAP2),
    map_actor(6, 3, 160, 312, facing=0, variant=1, target_id=1),
    map_actor(7, 2, 160, 376, facing=1, scripts=[(PORTAL_TO_MAP1, 1)], looks=PORTAL_ANIM),
    map_actor(7, 5, CHEST_X, CHEST_Y, facing=1, scripts=[(CHEST_SCRIPT, 1)], looks=CHEST_ANIM),
    boss(2, 256, 96, scripts=[(BOSS_SCRIPT, 0)]),
]


def write_maps():
    # three 16 px tiles each (frames 1-3)
    out("mapblock/0", png(TILE * 3, TILE, (70, 150, 60, 255)))
    out("mapblock/1", png(TILE * 3, TILE, (110, 85, 60, 255)))
    out("cell/1", png(32, 48, (30, 120, 40, 255)))
    out("cell/2", png(32, 24, (120, 110, 100, 255)))
    out("map/1.map", tilemap("村庄", MAP1_GRID, lambda v: v + 1, 0, MAP1_OBJECTS,
                             [tile_sprite(1, 400, 56)]))
    out("map/2.map", tilemap("山洞", MAP2_GRID, lambda v: 1 if v == 0 else 3, 1, MAP2_OBJECTS,
                             [tile_sprite(2, 32, 280)]))


def write_world():
    write_skills()
    write_equipment()
    write_goods()
    write_enemies()
    write_tasks()
    write_role()
    write_maps()


# --------------------------------------------------------------------------------------------
# In-game menu, save and load, the gold shop, the equipment vendor, selling
# --------------------------------------------------------------------------------------------
#
# Panels of /ui/game.bin added here (menu_ui(), called by write_ui):
#   4       the menu frame: tab row (widget 21 highlight + labels), money row at the bottom
#   8-13    the six pages drawn over it (menuCursor[0] 0-5): 8 status, 9 equipment, 10 bag,
#           11 skills, 12 tasks, 13 system
#   15      quantity popup (sell from the bag, buy in the gold shop)
#   17 / 18 page 1 popups: equipment 装备/取消, goods 使用/取消
#   19 / 20 bag popups: equipment 装备/出售/取消, goods 使用/出售/取消
#   6       the gold shop (随身商城, 商城 entry 3)
#   101     the equipment vendor's buy popup (MapActor kind 5, shopId 101)
#   1, 29, 31 world HUD: top bar (level, experience, money), bottom bar for maps without
#           monsters, marquee line
#   2, 5, 26 world HUD shown only when needed: target, message line, reward popups
#           (hud_more_panels())
# Every fixed text is one string of widget 55 (its draw shows strings[index]); indices 0-2 are
# the only ones that also get the cursor (with a popup open and subIndex == index), so labels
# use indices from 3 on and the popups mark the chosen option with widget 33 (a bar drawn only
# for subIndex == index).
# World data added: equipment 9 铁剑 (level 1, sold by the vendor), goods 17 止血草 (price 3:
# buying the most one can afford fills the bag), tasks 3 and 4 (page 4 shows four task rows, and
# its scroll arithmetic needs at least four tasks), and the vendor on map 1 at (320, 200).

UI_MENU_BG, UI_MENU_GLYPH = 10, 13
def atlas(colour, regions):
    """Stacks blank cells top to bottom. regions: list of (cell id, w, h).
    Returns (PNG, cells [(id, x, y, w, h)]); cells are at most 255 x 255 (ubyte)."""
    y = 0
    cell_list = []
    for (cid, w, h) in regions:
        cell_list.append((cid, 0, y, w, h))
        y += h
    return png(max(r[1] for r in regions), y, colour), cell_list


# Menu backgrounds (ui image 10): cell -> (w, h). The frame of panel 4 is 220 x 310, drawn as
# two halves (cells are at most 255 high).
MBG_FRAME_TOP, MBG_FRAME_BOTTOM, MBG_PAGE, MBG_QTY, MBG_POP2, MBG_POP3, MBG_VENDOR = range(7)
# Glyphs (ui image 13)
(G_TAB, G_LIST, G_OPT, G_SLASH, G_PCT, G_DOWN, G_UP, G_THUMB, G_SKILL, G_LEARNED, G_DOT0, G_DOT1,
 G_DOT2, G_COIN, G_X, G_EXP, G_MARQUEE, G_SLOT) = range(18)
# HUD panels 2 (target) and 5 (message line), added at the end of the glyph atlas: the target's
# HP bar in four layers (widget 9: a Monster uses layer 0 only; a Monster2's HP is split in four,
# layer 3 the first quarter lost), the target box, the message line's strip
G_TBAR0, G_TBAR1, G_TBAR2, G_TBAR3, G_TARGET, G_MESSAGE = range(18, 24)


def menu_images():
    bg_png, bg_cells = atlas((20, 30, 60, 235), [
        (MBG_FRAME_TOP, 220, 155),
        (MBG_FRAME_BOTTOM, 220, 155),
        (MBG_PAGE, 220, 250),
        (MBG_QTY, 160, 90),
        (MBG_POP2, 140, 70),
        (MBG_POP3, 140, 88),
        (MBG_VENDOR, 200, 150),
    ])
    g_png, g_cells = atlas((255, 170, 0, 110), [
        (G_TAB, 40, 18),
        (G_LIST, 200, 20),
        (G_OPT, 120, 18),
        (G_SLASH, 7, 7),
        (G_PCT, 7, 7),
        (G_DOWN, 7, 9),
        (G_UP, 7, 9),
        (G_THUMB, 4, 16),
        (G_SKILL, 24, 24),
        (G_LEARNED, 40, 6),
        (G_DOT0, 8, 8),
        (G_DOT1, 8, 8),
        (G_DOT2, 8, 8),
        (G_COIN, 16, 16),
        (G_X, 7, 7),
        (G_EXP, 100, 4),
        (G_MARQUEE, 240, 16),
        (G_SLOT, 24, 24),
        (G_TBAR0, 100, 4),
        (G_TBAR1, 100, 4),
        (G_TBAR2, 100, 4),
        (G_TBAR3, 100, 4),
        (G_TARGET, 112, 22),
        (G_MESSAGE, 240, 20),
    ])
    return [ui_image(UI_MENU_BG, bg_png, bg_cells), ui_image(UI_MENU_GLYPH, g_png, g_cells)]


# widget 55 strings; 0-2 are the popup options that get the cursor (not used as labels)
MENU_LABELS = ["确定", "出售", "取消"]


def label(text, x, y, w=None):
    """A fixed text: widget 55 with the index of text in MENU_LABELS (added on first use)."""
    if text not in MENU_LABELS[3:]:
        MENU_LABELS.append(text)
    index = MENU_LABELS.index(text, 3)
    return item(x, y, w or len(text) * 12 + 6, 16, 2, 0, 55, index)


def wdg(kind, param, x, y, w, h):
    return item(x, y, w, h, 2, 0, kind, param)


def mbg(cell, x=0, y=0):
    return item(x, y, 0, 0, 1, cell, UI_MENU_BG)


def gl(cell, x, y):
    return item(x, y, 0, 0, 1, cell, UI_MENU_GLYPH)


def player_skill_count():
    """How many skills of SKILLS are the player's (kind 0 or 3): RoleProfile.items, which page 3's
    widgets 32, 59 and 27 (10 + i) index without a bounds check."""
    n = 0
    for rec in SKILLS:
        pos = 2
        for _ in range(2):
            ln = struct.unpack(">h", rec[pos:pos + 2])[0]
            pos += 2 + ln
        if struct.unpack(">b", rec[pos + 1:pos + 2])[0] in (0, 3):
            n += 1
    return n


def menu_widgets():
    g = UI_MENU_GLYPH
    return [
        widget(4, [("图", g), ("经验", G_EXP)]),                  # HUD experience bar
        widget(8, []),                                              # level number
        widget(21, [("图", g), ("页", G_TAB)] * 6),              # tab highlight, pair = page
        widget(22, []),                                             # the player (status page)
        widget(23, [("图", g), ("/", G_SLASH), ("图", g), ("%", G_PCT),
                    ("图", g), ("/", G_SLASH), ("图", g), ("/", G_SLASH)]),  # numbers: 0 and 6 '/', 2 '%'
        widget(24, []),                                             # wrapped descriptions
        widget(25, [("横距", 6), ("纵距", 16), ("宽", 22), ("高", 22)]),  # bag / shop grids
        widget(26, []),                                             # worn equipment icon
        widget(29, [("宽", 22), ("距", 6)]),                       # page 1 list row
        widget(31, [("图", g), ("滑块", G_THUMB)]),               # scroll bars
        widget(32, [("图", g), ("技能", G_SKILL)] * 6),           # skill icons / placeholders
        widget(33, [("图", g), ("选项", G_OPT)] * 3),             # popup option bar
        widget(38, [("图", g), ("未激活", G_DOT0), ("图", g), ("进行", G_DOT1), ("图", g), ("完成", G_DOT2)]),
        widget(39, []),                                             # task names
        widget(40, []),                                             # message line / marquee
        widget(54, [("图", g), ("降", G_DOWN), ("图", g), ("升", G_UP)]),  # equipment preview
        widget(55, [("文字%d" % i, s) for i, s in enumerate(MENU_LABELS)]),
        widget(58, [("图", g), ("金", G_COIN), ("图", g), ("乘", G_X)]),  # reward popups
        widget(59, [("图", g), ("已学", G_LEARNED)] * 6),
        widget(60, [("图", g), ("行", G_LIST)] * 7),             # list row highlight
        widget(61, []),                                             # the vendor's picture
        widget(5, []),                                              # target's name (panel 2)
        widget(6, []),                                              # target's number (its description)
        widget(9, [("图", g), ("血", G_TBAR0), ("图", g), ("血", G_TBAR1),
                   ("图", g), ("血", G_TBAR2), ("图", g), ("血", G_TBAR3)]),  # target's HP
    ]


PAGE_X, PAGE_W, PAGE_H = 10, 220, 250
TAB_NAMES = ["状态", "装备", "物品", "技能", "任务", "系统"]
SYSTEM_ENTRIES = ["重新开始", "返回游戏", "保存进度", "读取进度", "声音设置", "游戏帮助", "退出游戏"]


def page(ptype, items):
    return panel(ptype, 0, 0, PAGE_W, PAGE_H, [mbg(MBG_PAGE)] + items)


def menu_frame():
    items = [mbg(MBG_FRAME_TOP), mbg(MBG_FRAME_BOTTOM, 0, 155)]
    for i, name in enumerate(TAB_NAMES):
        x = 4 + i * 36
        items.append(wdg(21, i, x, 4, 35, 34))
        items.append(label(name, x + 4, 5, 30))
    items += [label("金钱", 8, 287), wdg(23, 22, 60, 290, 150, 12)]
    return panel(4, 0, 0, 220, 310, items)


def status_page():
    it = [wdg(22, 0, 10, 10, 60, 72)]
    rows = [("等级", 20, 12), ("经验", 21, 9), ("生命", 4, 9), ("斗气", 6, 9)]
    for r, (name, idx, h) in enumerate(rows):
        it += [label(name, 80, 8 + r * 20), wdg(23, idx, 130, 11 + r * 20, 88, h)]
    grid = [("攻击", 0), ("防御", 1), ("暴击", 10), ("闪避", 11), ("背包", 23), ("任务", 27)]
    for k, (name, idx) in enumerate(grid):
        x, y = 10 + (k % 2) * 105, 96 + (k // 2) * 22
        it += [label(name, x, y), wdg(23, idx, x + 50, y + 4, 52, 9)]
    return page(8, it)


def equipment_page():
    it = [wdg(60, 0, 10, 6, 44, 18), label("装备", 12, 7), wdg(60, 1, 60, 6, 44, 18), label("丹药", 62, 7),
          label("当前", 120, 7), gl(G_SLOT, 170, 2), wdg(26, 0, 170, 2, 24, 24),
          wdg(27, 0, 10, 32, 200, 16)]
    it += [gl(G_SLOT, 10 + c * 28, 54) for c in range(7)]
    it += [wdg(29, 0, 10, 54, 205, 36), wdg(24, 0, 10, 96, 200, 48)]
    for r, (name, stat) in enumerate([("攻击", 0), ("防御", 1), ("生命", 4), ("斗气", 6)]):
        it += [label(name, 10, 150 + r * 20), wdg(54, stat, 60, 154 + r * 20, 90, 9)]
    return page(9, it)


def bag_page():
    it = [gl(G_SLOT, 10 + c * 28, 8 + r * 38) for r in range(3) for c in range(7)]
    it += [wdg(25, 0, 10, 8, 205, 116), wdg(31, 0, 212, 8, 4, 100),
           wdg(27, 4, 10, 130, 200, 16), wdg(24, 2, 10, 150, 200, 48),
           label("容量", 10, 204), wdg(23, 23, 60, 208, 80, 9)]
    return page(10, it)


def skills_page():
    it = []
    n = min(6, player_skill_count())
    for i in range(6):
        x, y = 10 + (i // 3) * 105, 8 + (i % 3) * 40
        it.append(wdg(60, i, x, y, 100, 36))
        if i < n:
            it += [wdg(32, i, x + 4, y + 6, 24, 24), wdg(27, 10 + i, x + 32, y + 2, 68, 16),
                   wdg(59, i, x + 32, y + 22, 40, 6)]
        else:
            it.append(gl(G_SKILL, x + 4, y + 6))
    it.append(wdg(24, 1, 10, 132, 200, 80))
    return page(11, it)


def tasks_page():
    it = []
    for r in range(4):
        y = 8 + r * 26
        it += [wdg(60, r, 10, y, 196, 22), wdg(38, r, 14, y + 7, 8, 8), wdg(39, r, 28, y + 3, 178, 19)]
    it += [wdg(31, 1, 212, 8, 4, 92), wdg(24, 10, 10, 118, 200, 80),
           label("完成", 10, 204), wdg(23, 27, 60, 208, 80, 9)]
    return page(12, it)


def system_page():
    it = []
    for i, name in enumerate(SYSTEM_ENTRIES):
        y = 10 + i * 26
        it += [wdg(60, i, 20, y, 180, 20), label(name, 62, y + 2)]
    return page(13, it)


def popup(ptype, options, cell, w, h):
    """Item popups 17-20: the item's name (widget 27 index 1), then one row per option: the
    option bar (widget 33, shown for subIndex == row) under its label."""
    it = [mbg(cell), wdg(27, 1, 10, 6, w - 20, 16)]
    for r, name in enumerate(options):
        y = 28 + r * 19
        it += [wdg(33, r, 20, y, w - 40, 18), label(name, w // 2 - 15, y + 1)]
    return panel(ptype, 0, 0, w, h, it)


def quantity_popup():
    return panel(15, 0, 0, 160, 90, [
        mbg(MBG_QTY), wdg(27, 1, 10, 6, 140, 16),
        label("数量", 10, 26), wdg(23, 25, 60, 30, 90, 9),
        label("总价", 10, 46), wdg(23, 24, 60, 50, 90, 9),
        label("左右键调整数量", 10, 68)])


def shop_panel():
    it = [mbg(MBG_PAGE), label("随身商城", 62, 6)]
    it += [gl(G_SLOT, 10 + c * 28, 28 + r * 33) for r in range(3) for c in range(7)]
    it += [wdg(25, 1, 10, 28, 205, 100), wdg(31, 2, 212, 28, 4, 90),
           wdg(27, 2, 10, 130, 200, 16), wdg(24, 3, 10, 150, 200, 48),
           label("单价", 10, 202), wdg(23, 26, 60, 206, 100, 9),
           label("金钱", 10, 222), wdg(23, 22, 60, 225, 150, 12)]
    return panel(6, 0, 0, PAGE_W, PAGE_H, it)


def vendor_popup():
    return panel(VENDOR_POPUP, 0, 0, 200, 150, [
        mbg(MBG_VENDOR), label("装备商人", 10, 6),
        wdg(61, 0, 14, 30, 44, 60), wdg(27, 3, 66, 28, 124, 16), wdg(24, 4, 66, 46, 124, 48),
        label("价格", 66, 96), wdg(23, 26, 116, 100, 74, 9),
        label("金钱", 66, 114), wdg(23, 22, 116, 117, 80, 12),
        label("5键购买  右软键离开", 10, 130)])


def hud_panels():
    return [
        # 1 top bar (y = Settings.barHeight; slides up while the player is at the top edge)
        panel(1, 0, 0, 240, 24, [item(0, 0, 240, 24, 1, 0, UI_HUD), label("等级", 4, 4),
                                 wdg(8, 1, 52, 8, 30, 9), wdg(4, 0, 84, 14, 70, 6),
                                 label("金钱", 160, 4, 30), wdg(23, 22, 190, 6, 50, 12)]),
        # 29 bottom bar of maps without monsters (drawn instead of 2 and 3)
        panel(29, 0, 0, 240, 24, [item(0, 0, 240, 24, 1, 0, UI_HUD),
                                  item(8, 4, 100, 16, 2, 0, 2, 0),
                                  item(128, 4, 100, 16, 2, 0, 3, 0)]),
        # 31 marquee line (widget 40 index 1), shown while there is a text on maps with monsters
        panel(31, 0, 26, 240, 16, [gl(G_MARQUEE, 0, 0), wdg(40, 1, 0, 0, 240, 16)]),
    ] + hud_more_panels()


def hud_more_panels():
    """HUD panels drawn during play (GameScreen.drawHudPanels) that show only while they have
    something to show (ShopPanel.paint):
      2  the targeted monster (GameResources.loaded maps; only while playerState.target is a live
         Monster or an awake Monster2): top right (ShopPanel.layout: x = 240 - width,
         y = barHeight), under the top bar (y 24-46, above the combo counter GameScreen.drawCombo
         draws at y 46): box, name (widget 5), its description as a number (widget 6; the
         enemies' descriptions are numbers), HP bar (widget 9). Its height (46) also moves the
         top edge arrow below it.
      5  the message line (widget 40 index 0): GameScreen.pendingQueue's first text, removed after
         31 draws (about 2.2 s), then the next; x centred by layout, y 270 (above the bottom bar).
      26 reward popups (widget 58, GameScreen.lootNotices, cleared 3 s after the last pickup):
         widget 58 draws at 240 - its width + 5 and 320 - its height - 5 - 17 i (not at the
         item's place) but clips to the item, so the item sits at the panel's origin and the panel
         (60 x 80 at 180, 171) is the clip: rows at y 235, 218, 201, 184 (four rows)."""
    return [
        panel(2, 0, 0, 112, 46, [gl(G_TARGET, 0, 24), wdg(5, 0, 4, 25, 76, 16),
                                 wdg(6, 0, 84, 28, 26, 9), wdg(9, 0, 6, 40, 100, 4)]),
        panel(5, 0, 270, 240, 20, [gl(G_MESSAGE, 0, 0), wdg(40, 0, 6, 2, 228, 18)]),
        panel(26, 180, 171, 60, 80, [wdg(58, 0, 0, 0, 60, 80)]),
    ]


def menu_ui():
    """(images, widgets, panels) of this section; widgets last, since labels collect strings."""
    panels = [status_page(), equipment_page(), bag_page(), skills_page(), tasks_page(), system_page(),
              menu_frame(), quantity_popup(),
              popup(17, ["装备", "取消"], MBG_POP2, 140, 70), popup(18, ["使用", "取消"], MBG_POP2, 140, 70),
              popup(19, ["装备", "出售", "取消"], MBG_POP3, 140, 88),
              popup(20, ["使用", "出售", "取消"], MBG_POP3, 140, 88),
              shop_panel(), vendor_popup()] + hud_panels()
    assert len(MENU_LABELS) < 128
    # a kind already in WIDGETS (e.g. 40 or 58 added with the HUD panels 2, 5, 26) is kept there
    have = set(struct.unpack(">h", w[:2])[0] for w in WIDGETS)
    widgets = [w for w in menu_widgets() if struct.unpack(">h", w[:2])[0] not in have]
    return menu_images(), widgets, panels


# ---- world data for the shops ---------------------------------------------------------------

VENDOR_POPUP = 101
VENDOR_ITEM = 9
EQUIPMENT.append(equip(VENDOR_ITEM, "铁剑", "铁匠铺打造的长剑，新手也能使用。", 1, 1, 800, 400, {0: 12}, {0: 3}, 1))
# 17: the cheapest goods of the gold shop (price 1). Buying the most one can afford (left key
# in the quantity popup: money / price) needs far more than the bag's 30 places, so the shop
# answers 背包空间不足. (The shop's test compares the free places with the overflow that
# PlayerController.calcCapacityOverflow returns, so it refuses only when the overflow exceeds the
# free places, e.g. with 2 stacks held only above 56 new stacks, 5545 or more at one price.)
GOODS.append(goods(17, "止血草", "恢复二十点生命。", 1, 1, 1, [(4, 0, 20)]))
TASKS.extend([
    (3, "商人的委托", "帮装备商人收集材料（尚未开放）。"),
    (4, "山洞深处", "探索山洞的深处（尚未开放）。"),
])

# The vendor: sheet 30 (0 standing merchant, 1 portrait for the buy popup), animations 3010
# (standing, group 0) and 3011 (portrait for widget 61, which paints the first animation slot at
# the top-left corner of its rectangle with the animation's own transform; never started, that
# is 0, which AnimFrame.draw mirrors around x: the part at x -42 lands 2 px right of the corner).
VENDOR_SHEET, VENDOR_ANIM, VENDOR_PORTRAIT = 30, 3010, 3011


def shop_sheets():
    return {VENDOR_SHEET: (png(64, 56, (40, 140, 90, 255)), [(0, 0, 0, 24, 40), (1, 24, 0, 40, 56)])}


def shop_animations():
    return [(VENDOR_ANIM, still(VENDOR_SHEET, 0, 24, 40, (-10, -16, 20, 16), bob=1)),
            (VENDOR_PORTRAIT, animation([frame(300, [part(VENDOR_SHEET, 1, -42, 2)],
                                               [box(0, -42, 2, 40, 56), box(2, -42, 2, 40, 56)])]))]


def vendor_actor(type_id, x, y, shop_id, target_id, facing=1):
    """MapActor kind 5, mode 0: touching it opens panel shop_id for equipment target_id. Its
    first animation slot (group 9, unused on the map) is the popup's portrait; group 0 stands."""
    w = W().s8(5).s16(type_id).s8(facing).raw(scripts_of([])).s16(x).s16(y).s8(0)
    w.s16(shop_id).s16(target_id).s8(0).s8(0)
    slots = [(VENDOR_PORTRAIT, 9, 0, 0)] + [(VENDOR_ANIM, 0, v, 0) for v in range(4)]
    return w.raw(anim_slots(slots)).bytes()


# Map 1: the vendor (type 6) at (320, 120), column 20, row 7 (free cells), body box x 310-330,
# y 104-120: 80 px east of the village head's column and clear (more than the 12 px touch range)
# of walks along y 168 (where talking to the head leaves the player), y 228 and y 240 (start to
# portal and back). Reached from the start by walking right to x 320, then up (touched at about
# y 148).
VENDOR_X, VENDOR_Y = 320, 120
MAP1_OBJECTS.append(vendor_actor(6, VENDOR_X, VENDOR_Y, VENDOR_POPUP, VENDOR_ITEM))


# --------------------------------------------------------------------------------------------
# Endings (issue 11): the credits and the game end, from two stands on map 2
# --------------------------------------------------------------------------------------------
#
# Map 2, left side (cells of column 3, rows 13-17 are free; clear of the walks along x 160 and
# y 156, of the chest, the boss and the portal):
#   sign (kind 7, type 7, script 24)    (48, 232)   touched walking left along y 232 from x 160
#                                                   (the player stops at about x 82)
#   stone (kind 7, type 8, script 25)   (48, 272)   touched walking left along y 272; the rock
#                                                   picture (/cell/2, 32-64 x 280-304) lies under it
# Their body boxes (y 216-232 and 256-272) are 24 px apart: a walk along one's row keeps clear of
# the other's touch range (12 px).
# Script 24: asks (yes/no); 是 runs the credits ('+' 1001 2: scene 36, the clouds (effect 387) and
# GameScreen.creditLines; after the last line 返回 (5, fire or the right soft key) goes back to
# scene 20 and resumes the script), then a bubble; 否 does nothing.
# Script 25: asks (yes/no); 是 ends the game ('+' 999: scene 31 游戏结束, any key -> main menu);
# 否 does nothing.
# Sheet 31: 0 the sign, 1 the stone; sheet 32: 0 a cloud. Animations 3012 sign, 3013 stone, 387
# cloud.

ENDING_SHEET, CLOUD_SHEET = 31, 32
SIGN_ANIM, STONE_ANIM, CLOUD_ANIM = 3012, 3013, 387
CREDITS_SCRIPT, END_SCRIPT = 24, 25
SIGN_X, SIGN_Y = 48, 232
STONE_X, STONE_Y = 48, 272


def ending_sheets():
    return {
        ENDING_SHEET: (png(48, 32, (150, 150, 160, 255)), [(0, 0, 0, 24, 32), (1, 24, 0, 24, 28)]),
        CLOUD_SHEET: (png(40, 16, (255, 255, 255, 200)), [(0, 0, 0, 40, 16)]),
    }


def ending_animations():
    return [(SIGN_ANIM, still(ENDING_SHEET, 0, 24, 32, (-12, -16, 24, 16), frames=1)),
            (STONE_ANIM, still(ENDING_SHEET, 1, 24, 28, (-12, -16, 24, 16), frames=1)),
            (CLOUD_ANIM, plain_animation(CLOUD_SHEET, (40, 16)))]


WORLD_SCRIPTS[CREDITS_SCRIPT] = [
    LOCK,
    dialog(4, "路牌：是否观看片尾？"),
    expr_cmd("\b", "R5", "L1"),
    jump("\x03", "end"),
    cmd("+", 1001, 2),
    bubble(0, "绿提示：片尾放映完毕，感谢游玩！"),
    "end:",
    UNLOCK,
    HALT,
]
WORLD_SCRIPTS[END_SCRIPT] = [
    LOCK,
    dialog(4, "石碑：是否结束游戏，返回主菜单？"),
    expr_cmd("\b", "R5", "L1"),
    jump("\x03", "end"),
    cmd("+", 999, 0),
    HALT,
    "end:",
    UNLOCK,
    HALT,
]
MAP2_OBJECTS.append(map_actor(7, 7, SIGN_X, SIGN_Y, facing=1, scripts=[(CREDITS_SCRIPT, 1)], looks=SIGN_ANIM))
MAP2_OBJECTS.append(map_actor(7, 8, STONE_X, STONE_Y, facing=1, scripts=[(END_SCRIPT, 1)], looks=STONE_ANIM))


# --------------------------------------------------------------------------------------------

def main():
    write_base()
    write_world()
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
