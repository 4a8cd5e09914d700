import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder given (src/main/resources): blank one-colour
 * placeholder images, sprite data (.bin), silent MIDI tracks, map 0 and the scripts 99.gs and
 * 0.gs. Run by hand: java tools/GenData.java src/main/resources
 */
public class GenData {
    static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        dir.mkdirs();
        images();
        sprites();
        for (int i = 0; i < 10; i++) {
            // header chunk, then one track holding only its end event
            write(i + ".mid", new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                    'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0});
        }
        map();
        scripts();
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    static void png(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "png", new File(dir, name + ".png"));
    }

    static void images() throws IOException {
        png("MoInternet", 120, 60, 0x3060A0);
        png("MoSoftStar", 120, 60, 0xA06030);
        png("number", 72, 27, 0x202020);      // 12 x 3 cells of 6x9
        png("talk", 176, 44, 0xF0E0B0);       // message box
        png("select", 88, 23, 0x8080C0);      // menu rows
        png("selected", 88, 23, 0xC04040);
        png("title", 88, 23, 0x404080);
        png("tool", 21 * 16, 16, 0x60A060);   // one 16 px cell per item
        png("skill", 14 * 16, 16, 0x6060C0);  // one 16 px cell per magic
        png("card", 20, 20, 0xE0E0E0);
        png("empty", 16, 16, 0xFFFFFF);
        png("f_h", 16, 12, 0xFF4000);         // pointer
        png("hand", 4 * 16, 16, 0xFFC080);    // one 16x16 frame per direction
        png("head", 6 * 40, 40, 0xD0A080);    // 40x40 portraits
        for (int i = 0; i < 4; i++) {
            png("frame" + i, 16, 16, 0x808080);
        }
        png("word", 30, 4 * 14, 0x206020);    // four tab icons stacked
        png("arrow", 4 * 8, 8, 0x2040C0);     // 8 px frames
        png("equip", 12 * 26, 26, 0x806040);  // 26 px per equipment icon
        png("angle", 10, 10, 0x00274D);       // panel corner
        png("logo", 120, 80, 0x4070C0);
        png("softstar", 100, 20, 0x808000);
        png("trough", 48, 32, 0xC03030);      // bar rows at 0, 8, 16, 24
        png("f_a", 16, 16, 0xC04040);         // battle menu icons
        png("f_d", 16, 16, 0x40C040);
        png("f_s", 16, 16, 0x4040C0);
        png("f_t", 16, 16, 0xC0C040);
        png("f_n", 16, 16, 0x404040);
        png("f_back0", 176, 208, 0x507050);   // battle background
        png("m0", 128, 256, 0x60A040);        // tile sheet, 16x16 tiles
        png("npc_2", 16, 24, 0x8040A0);       // still NPC
        png("head_0", 60, 100, 0xE0B090);     // hero card portraits
        png("head_1", 60, 100, 0xB0E090);
    }

    /** One rectangle covering the sheet; frames of one piece each, no offsets. */
    static void sprite(String name, int w, int h, int rgb, int[] frames) throws IOException {
        png(name, w, h, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(new byte[]{0, 0, 0, (byte) w, (byte) h});
        out.write(frames.length);
        for (int a = 0; a < frames.length; a++) {
            out.write(frames[a]);
            for (int f = 0; f < frames[a]; f++) {
                out.write(new byte[]{1, 0, 0, 0, 0, 0, 0});
            }
        }
        write(name + ".bin", out.toByteArray());
    }

    static void sprites() throws IOException {
        int[] walk = {4, 4, 4, 4};                // north, south, west, east
        int[] body = {2, 4, 4, 4, 4, 2};          // idle, walk, hit, attack, death, victory
        sprite("npc_0", 16, 24, 0x2050E0, walk);
        sprite("npc_1", 16, 24, 0xE05020, walk);
        sprite("brow", 12, 12, 0xFFFF00, new int[]{4, 4, 4, 4});
        for (int i = 0; i < 2; i++) {
            sprite("f_hero" + i, 32, 40, 0x3060C0 + i * 0x400000, body);
            sprite("f_heroB" + i, 32, 32, 0xF0F080, new int[]{4});
        }
        for (int i = 0; i < 4; i++) {
            sprite("f_mon" + i, 40, 40, 0x804020 + i * 0x202000, body);
            sprite("f_monB" + i, 32, 32, 0xF08080, new int[]{4});
        }
        for (int i = 0; i <= 14; i++) {
            sprite("sk_" + i, 32, 32, 0x80C0FF, new int[]{4});
        }
    }

    static final int COLS = 16, ROWS = 16;

    /** Map 0: tile 1 everywhere, a chest event tile, a fence, a rock, one step-on cell, encounter cells. */
    static void map() throws IOException {
        byte[][] layer0 = new byte[ROWS][COLS], layer1 = new byte[ROWS][COLS], layer2 = new byte[ROWS][COLS];
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                layer0[r][c] = 1;
                layer1[r][c] = 120;                // empty
            }
        }
        layer0[2][4] = 121;                        // chest: an event tile
        for (int c = 0; c < 8; c++) {
            layer2[11][c] = 1;                     // fence: wall on the top side
        }
        layer2[2][6] = 15;                         // rock
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(COLS);
        out.write(ROWS);
        for (byte[][] layer : new byte[][][]{layer0, layer1, layer2}) {
            out.write(1);
            for (int r = 0; r < ROWS; r++) {
                out.write(layer[r]);
            }
        }
        List<byte[]> entries = new ArrayList<byte[]>();
        entries.add(new byte[]{2, 4, 3});          // row, column, script entry
        entries.add(new byte[]{4, 3, 4});          // step-on cell
        for (int c = 1; c < 15; c++) {
            entries.add(new byte[]{9, (byte) c, 100});   // encounter cells
        }
        out.write(entries.size());
        for (byte[] e : entries) {
            out.write(e);
        }
        write("0", out.toByteArray());
    }

    /** A script entry under construction. */
    static class Entry {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        Entry cmd(int code, int... operands) throws IOException {
            out.write(code);
            for (int b : operands) {
                out.write(b);
            }
            return this;
        }

        Entry utf(String s) throws IOException {
            out.writeUTF(s);
            return this;
        }

        Entry b(int... values) throws IOException {
            for (int v : values) {
                out.write(v);
            }
            return this;
        }

        Entry int4(int v) throws IOException {
            for (int i = 0; i < 4; i++) {
                out.write(v >> (8 * i));
            }
            return this;
        }

        Entry setVar(String name, int value) throws IOException {
            return cmd(6).utf(name).b(value, 0);
        }

        /** Skips what follows, up to command 8, unless the variable is still unset. */
        Entry ifUnset(String name) throws IOException {
            return cmd(7).utf(name).b(-1, 0);
        }

        Entry message(int portrait, String text) throws IOException {
            return cmd(15, portrait).utf(text);
        }

        Entry stat(int hero, int stat, int value) throws IOException {
            return cmd(11, hero, stat).int4(value).b(0);
        }

        Entry monster(String name, int index, int model, int hp, int level, int atk, int def, int speed, int ref,
                int element, int drop) throws IOException {
            return cmd(17).utf(name).b(index, model).int4(hp).int4(level).b(atk, def, speed, ref, element, drop);
        }

        Entry choice(String question, String options, int... targets) throws IOException {
            cmd(18, targets.length).utf(question).utf(options);
            for (int i = 0; i < 3; i++) {
                out.write(i < targets.length ? targets[i] : 0);
            }
            return this;
        }
    }

    /** Table of 2-byte little-endian offsets, each counted from just after itself, then the entries. */
    static void script(String name, Entry... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = 2 * entries.length;
        for (int i = 0; i < entries.length; i++) {
            int offset = start - (2 * i + 2);
            out.write(offset & 0xFF);
            out.write(offset >> 8);
            start += entries[i].bytes.size();
        }
        for (Entry e : entries) {
            out.write(e.bytes.toByteArray());
        }
        write(name, out.toByteArray());
    }

    static void scripts() throws IOException {
        script("99.gs", new Entry().cmd(1, 0, 0, 0));

        Entry setup = new Entry().ifUnset("start")
                .cmd(10, 0).utf("洛兰").cmd(10, 1).utf("艾文");
        int[][] heroStats = {{120, 80, 12, 5, 6, 2}, {90, 60, 9, 5, 10, 2}};   // HP, MP, ATK, DEF, INT, REF
        for (int h = 0; h < 2; h++) {
            int[] s = heroStats[h];
            setup.stat(h, 0, h).stat(h, 12, s[0]).stat(h, 1, s[0]).stat(h, 13, s[1]).stat(h, 2, s[1])
                    .stat(h, 5, s[2]).stat(h, 6, s[3]).stat(h, 7, s[4]).stat(h, 8, s[5]);
        }
        setup.cmd(24, 0, 5).cmd(24, 1, 3).cmd(24, 4, 1)
                .cmd(31, 7, 1).cmd(31, 8, 1).cmd(31, 9, 1).cmd(31, 10, 1).cmd(31, 11, 1).cmd(31, 12, 1)
                .cmd(31, 13, 1).cmd(31, 14, 1).cmd(31, 17, 1)
                .setVar("start", 1).cmd(8)
                .monster("史莱姆", 0, 0, 30, 1, 10, 3, 5, 1, 1, 0)
                .monster("蝙蝠", 1, 1, 40, 2, 14, 3, 6, 1, 3, 1)
                .monster("野狼", 2, 2, 50, 2, 18, 4, 7, 1, 2, 7)
                .monster("石像", 3, 3, 200, 45, 60, 5, 4, 1, 4, 8)
                .cmd(12, 0, 99, 99, 0, 4, 4, 1)        // the player
                .cmd(12, 1, 1, 99, 1, 7, 4, 2)         // NPC 1, entry 1
                .cmd(12, 2, 10, 2, 99, 4, 7, 0)        // NPC 2, still image, entry 10
                .cmd(19, 0).cmd(20, 0).cmd(28, 3).cmd(26)
                .ifUnset("intro")
                .message(0, "王子在前来完婚的路上被魔女劫走了。洛兰公主决定亲自出发，去把王子救回来！")
                .setVar("intro", 1).cmd(8)
                .cmd(9);

        script("0.gs",
                setup,
                // 1: talk to NPC 1
                new Entry().message(1, "你好，公主殿下。").cmd(16, 1, 1).cmd(30, 15).cmd(16, 1, 0)
                        .choice("要切磋一下吗？", "切磋|离开", 6, 2),
                // 2: NPC 1 steps aside and back
                new Entry().message(1, "那就再见。").cmd(14, 1, 3, 1).cmd(14, 1, 2, 1).cmd(9),
                // 3: the chest
                new Entry().ifUnset("chest").cmd(23).utf("获得绿莹草、蓝莹草和火球术卷")
                        .cmd(24, 0, 2).cmd(24, 1, 1).cmd(31, 13, 1).cmd(25, 0, 3)
                        .cmd(11, 0, 5).int4(2).b(1)            // strength +2
                        .cmd(13, 1, 4, 2, 0)                   // the chest tile becomes ground
                        .setVar("chest", 1).cmd(8).cmd(9),
                // 4: the step-on cell
                new Entry().message(98, "脚下的石板松动了。").cmd(3, 0).cmd(5, 5),
                // 5: adds a second step-on cell once
                new Entry().ifUnset("trap").cmd(13, 7, 2, 4, 99).setVar("trap", 1).cmd(8).cmd(9),
                // 6: the scripted fight: win goes on at 8, loss at 9
                new Entry().cmd(21, 3, 99, 99, 99, 8, 9),
                // 7: the added step-on cell cancels itself
                new Entry().message(98, "一阵风吹过。").cmd(13, 7, 2, 4, 100).cmd(9),
                // 8: fight won
                new Entry().cmd(28, 2).message(1, "好身手！").cmd(9),
                // 9: fight lost
                new Entry().message(1, "你还需要更多的修炼。").cmd(22).cmd(4),
                // 10: talk to NPC 2
                new Entry().choice("需要什么帮助？", "存档|传送|离开", 11, 12, 13),
                // 11: save
                new Entry().cmd(2).cmd(23).utf("存档完成").cmd(9),
                // 12: fade out and back to the start of the map
                new Entry().cmd(29, 0).cmd(27).cmd(1, 0, 0, 0),
                // 13: leave
                new Entry().cmd(9));
    }
}
