/*
 * Generates the game's resource files into one output directory: a binary language table,
 * flat-colour placeholder PNGs and one binary level file per ASCII map. main drives everything in
 * order, building the lang bytes and each level's bytes in memory with DataOutputStream before
 * writing them whole. The image, fill and png helpers share one convention: a canvas starts opaque
 * white and coloured rectangles are painted onto it.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * Writes Diamond Mine 2's resources: /lang, the placeholder PNGs (one flat colour per kind, in the cell
 * sizes DiamondMine2Canvas cuts them by) and /Levels/level0.txt .. level11.txt.
 *
 *     java tools/MakeDiamondMineData.java src/main/resources
 */
public class MakeDiamondMineData {
    static final int T = 12; // tile width and height in pixels

    // One colour per kind
    static final int SOIL = 0x8B5A2B, WALL = 0x606060, EXIT_CLOSED = 0x303030, ROCK = 0x9AA0B0,
            GEM = 0x30D0F0, TELEPORTER = 0xB040E0, EXIT_OPEN = 0x30C030, PLAYER = 0xF0E020,
            PLAYER_DEAD = 0xC02020, SPIDER = 0x101010, DIGIT = 0x000000, OPTIONS = 0x3050A0,
            LOGO = 0x203060, TITLE = 0x664422;

    // Levels: # wall, . soil, space empty, o rock, * gem, E exit, T teleporter (the two of a level are a
    // pair), S spider, P player (on an empty tile)
    static final String[][] LEVELS = {
        {"##########",
         "#P.o.*.*.#",
         "#.......E#",
         "##########"},
        {"############",
         "#P..o ...*.#",
         "#.### ####.#",
         "#.#S     #.#",
         "#.########.#",
         "#*........E#",
         "############"},
        {"############",
         "#P...*.#...#",
         "#.o....#.*.#",
         "#...*.T#T.E#",
         "############"},
        {"#############",
         "#P.........*#",
         "#..o....o...#",
         "#..o.S  ....#",
         "#*.......*.E#",
         "#############"},
        {"###########",
         "#P...*..o.#",
         "#....*....#",
         "#.........#",
         "#.o......E#",
         "###########"},
        {"##############",
         "#P..o ....#*E#",
         "#.### ###.#..#",
         "#.#S    #.#..#",
         "#.#######.#T.#",
         "#*.......T#..#",
         "##############"},
        {"############",
         "#P........E#",
         "#.o.o.o.o..#",
         "#.*.*.*.*..#",
         "#..........#",
         "############"},
        {"##############",
         "#P....o......#",
         "#.....*......#",
         "#............#",
         "#.S     .....#",
         "#........*..E#",
         "##############"},
        {"#############",
         "#P..o ......#",
         "#.### ####..#",
         "#.#S  S  #..#",
         "#.########.*#",
         "#*.........E#",
         "#############"},
        {"#############",
         "#P.....#....#",
         "#.ooo..#.*..#",
         "#.***..#....#",
         "#.....T#.T..#",
         "#......#..E.#",
         "#############"},
        {"#############",
         "#P..o .....*#",
         "#.### ###.#.#",
         "#.#    S #*.#",
         "#.#######...#",
         "#*.........E#",
         "#############"},
        {"#########",
         "#P.*.o..#",
         "#..*...E#",
         "#########"},
    };

    /**
     * Uses the first argument as the output directory, falling back to the relative default path,
     * so the default only works when run from the project root.
     */
    public static void main(String[] args) throws IOException {
        File out = new File(args.length > 0 ? args[0] : "src/main/resources");
        // mkdirs creates the output directory along with Levels, and the lang write on the next
        // line depends on that because Files.write does not create parent directories.
        new File(out, "Levels").mkdirs();
        Files.write(new File(out, "lang").toPath(), lang());

        // Tiles.png: 10 x 5 cells; row 1 soil 10, row 2 walls 20-24 and closed exit 29, row 3 rocks 30-34,
        // row 4 gems 40-44, teleporter 48 and open exit 49
        BufferedImage tiles = image(10 * T, 5 * T);
        // A tile code maps to the cell at column code % 10 and row code / 10, so code 49 is drawn
        // at x = 9 * 12 = 108, y = 4 * 12 = 48; row 0 and every cell not filled here stay opaque
        // white.
        fill(tiles, 0, T, T, T, SOIL);
        fill(tiles, 0, 2 * T, 5 * T, T, WALL);
        fill(tiles, 9 * T, 2 * T, T, T, EXIT_CLOSED);
        fill(tiles, 0, 3 * T, 5 * T, T, ROCK);
        fill(tiles, 0, 4 * T, 5 * T, T, GEM);
        fill(tiles, 8 * T, 4 * T, T, T, TELEPORTER);
        fill(tiles, 9 * T, 4 * T, T, T, EXIT_OPEN);
        png(tiles, out, "Tiles.png");

        // PlayerImages.png: 2 frames x up, down, left, right, dead
        BufferedImage player = image(2 * T, 5 * T);
        // The first four rows get both frames, but the dead row fills only its first frame,
        // leaving the second frame white.
        fill(player, 0, 0, 2 * T, 4 * T, PLAYER);
        fill(player, 0, 4 * T, T, T, PLAYER_DEAD);
        png(player, out, "PlayerImages.png");

        // EnemyImages.png: 2 frames x up, down, left, right
        BufferedImage enemy = image(2 * T, 4 * T);
        fill(enemy, 0, 0, 2 * T, 4 * T, SPIDER);
        png(enemy, out, "EnemyImages.png");

        // TeleportImages.png: 4 frames
        BufferedImage teleport = image(4 * T, T);
        fill(teleport, 0, 0, 4 * T, T, TELEPORTER);
        png(teleport, out, "TeleportImages.png");

        // Status.png, height 7: digits 3x5 at x = 3*i, lives 7x7 at 30, diamond 9x7 at 37, slash 3x5 at 46,
        // options image from 49 to the right edge
        BufferedImage status = image(69, 7);
        // Ten digits of width 3 fill x 0 to 29, using only the top 5 of the 7 rows.
        fill(status, 0, 0, 30, 5, DIGIT);
        fill(status, 30, 0, 7, 7, PLAYER);
        fill(status, 37, 0, 9, 7, GEM);
        fill(status, 46, 0, 3, 5, DIGIT);
        // Starts at 49 with width 20, which ends exactly at the image width of 69.
        fill(status, 49, 0, 20, 7, OPTIONS);
        png(status, out, "Status.png");

        // Intro screens (BS logo, then the title; DiamondMine2 passes the same colours) and the menu's title
        BufferedImage bsg = image(96, 48);
        fill(bsg, 0, 0, 96, 48, LOGO);
        png(bsg, out, "bsg.png");
        BufferedImage title = image(160, 120);
        fill(title, 0, 0, 160, 120, TITLE);
        png(title, out, "title.png");
        BufferedImage titlesm = image(120, 40);
        fill(titlesm, 0, 0, 120, 40, TITLE);
        png(titlesm, out, "titlesm.png");

        // Level files are numbered from 0, so the twelve maps become level0.txt through
        // level11.txt.
        for (int n = 0; n < LEVELS.length; n++)
            Files.write(new File(out, "Levels/level" + n + ".txt").toPath(), level(n, LEVELS[n]));
    }

    // As loadLevel reads it: player x, y, width, height as ints; the tiles column by column; the teleporter
    // pair count and x1, y1, x2, y2 of each pair
    static byte[] level(int n, String[] rows) throws IOException {
        // The width comes from the first row; a later row shorter than that makes charAt throw.
        int w = rows[0].length(), h = rows.length, gems = 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        ByteArrayOutputStream teleporters = new ByteArrayOutputStream();
        // Writes one x, y pair for each P found, so the layout matches the header only when a map
        // has exactly one P.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (rows[y].charAt(x) == 'P') {
                    o.writeInt(x);
                    o.writeInt(y);
                }
        o.writeInt(w);
        o.writeInt(h);
        // Tiles go out column-major: tile (x, y) sits at byte 16 + x * h + y, after the four
        // header ints.
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) {
                char c = rows[y].charAt(x);
                switch (c) {
                    // Walls and rocks take a variant that cycles with the level: level 7 gives
                    // wall 22 and rock 32.
                    case '#': o.writeByte(20 + n % 5); break;
                    case '.': o.writeByte(10); break;
                    case 'o': o.writeByte(30 + n % 5); break;
                    // Gems also advance with each gem met in column order: in level 0 the gems at
                    // x = 5 and x = 7 become 40 and 41.
                    case '*': o.writeByte(40 + (n + gems++) % 5); break;
                    case 'E': o.writeByte(29); break;
                    // Each teleporter adds its x and y as single bytes in column order; level 2's
                    // (6, 3) and (8, 3) form one pair, 6, 3, 8, 3.
                    case 'T': o.writeByte(48); teleporters.write(x); teleporters.write(y); break;
                    // Spider codes start at 50 and vary with n % 10, so level 11 writes 51.
                    case 'S': o.writeByte(50 + n % 10); break;
                    // The player's tile is written as empty because its position is already in the
                    // header.
                    case ' ': case 'P': o.writeByte(0); break;
                    // Any other character aborts the whole run, naming the level and the
                    // character.
                    default: throw new IllegalArgumentException("level " + n + ": " + c);
                }
            }
        // Four bytes make one pair, so the pair count is the byte count divided by 4.
        o.writeByte(teleporters.size() / 4);
        o.write(teleporters.toByteArray());
        return bytes.toByteArray();
    }

    /**
     * Writes a version byte, the fixed word list, two font bytes, the trial length and message,
     * then several byte-counted string lists, in the exact order a reader must follow.
     */
    static byte[] lang() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(1); // version
        String[] words = {
            "Cancel", "Continue", "Credits", "Demo", "Difficulty",                       // 0-4
            "Trial over", "Instructions", "Loading", "Next", "OK",                        // 5-9
            "Menu", "Settings", "Pause", "The clock was set back. Set it right and start again.", "Error", // 10-14
            "New game", "Please wait", "Press any key", "to continue", "Back",            // 15-19
            "Save and quit", "Quit", "Resume", "Saving", "Sound is off",                  // 20-24
            "Sound is on", "Sound off", "Sound on", "The saved game could not be loaded.", // 25-28
            "The game could not be saved.", "Clock changed", "Top score", "so far",       // 29-32
            "Vibrate off", "Vibrate on", "Vibrate is off", "Vibrate is on", "Diamond Mine 2" // 33-37
        };
        // writeUTF prefixes each string with a two-byte length, so entries are read back in
        // sequence with no separators.
        for (String s : words)
            o.writeUTF(s);
        o.writeByte(17); // top score font: large bold
        o.writeByte(8);  // small font
        o.writeByte(30); // trial: 30 days
        o.writeUTF("The 30 days of this trial are over.");
        String[] difficulties = {"Easy", "Normal", "Hard"};
        // Each list is preceded by its length as one byte, so a reader knows how many strings
        // follow.
        o.writeByte(difficulties.length);
        for (String s : difficulties)
            o.writeUTF(s);
        o.writeUTF("Diamond Mine 2\nby Jalderia");
        o.writeUTF(""); // demo message: none
        String[] instructions = {
            "Dig through the mine with 2, 4, 6 and 8 or the arrow keys. Collect every gem to open the exit.",
            "Rocks and gems fall when the soil under them is gone; a falling rock kills. Push rocks sideways into empty space.",
            "Spiders kill at a touch, but a rock dropped on them kills them. Teleporters take you to their twin. Right soft key: menu."
        };
        o.writeByte(instructions.length);
        for (String s : instructions)
            o.writeUTF(s);
        // Each entry pairs a small number with a text; commas inside the texts are kept as
        // written.
        Object[][] floats = {
            {1, "Level clear!"}, {1, "Game over"}, {1, "Level "}, {1, "Paused"}, {0, "Get ready"},
            {0, "At last,all the gems"}, {0, "of the twelve mines"}, {0, "are mine!"}, {0, "Oh no!"},
            {0, "Thank you,for the gems!"}, {0, "We spiders,love,shiny things."}, {0, "Bye now!"},
            {0, "Hey!,Come back!"}, {0, "Oh well,there are,more mines."}, {0, "See you,in the next mine!"},
            {17, "Congratulations"}, {8, "The end"}
        };
        o.writeByte(floats.length);
        for (Object[] f : floats) {
            // The int literal was autoboxed to Integer, so this cast succeeds, and writeByte keeps
            // only the low 8 bits.
            o.writeByte((Integer) f[0]);
            o.writeUTF((String) f[1]);
        }
        return bytes.toByteArray();
    }

    /**
     * A new TYPE_INT_ARGB image is fully transparent, so painting it white makes every unfilled
     * area opaque white.
     */
    static BufferedImage image(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        fill(img, 0, 0, w, h, 0xFFFFFF);
        return img;
    }

    /**
     * The end bounds are exclusive and the alpha byte is forced to 0xFF, so every painted pixel is
     * opaque; a rectangle reaching past the image makes setRGB throw.
     */
    static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                img.setRGB(i, j, 0xFF000000 | rgb);
    }

    static void png(BufferedImage img, File dir, String name) throws IOException {
        // Overwrites an existing file of the same name.
        ImageIO.write(img, "png", new File(dir, name));
    }
}
