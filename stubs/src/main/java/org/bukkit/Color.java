// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

public final class Color {
    public static final Color PURPLE = fromRGB(0x80, 0x00, 0x80);
    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * This stub does no 0 to 255 range check, while Bukkit's fromRGB throws
     * IllegalArgumentException for a value outside it.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }
    public int asRGB() { return red << 16 | green << 8 | blue; }

    @Override
    public boolean equals(Object obj) { return obj instanceof Color o && o.asRGB() == asRGB(); }

    @Override
    public int hashCode() { return asRGB(); }
}
