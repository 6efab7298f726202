// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector vec) { x += vec.x; y += vec.y; z += vec.z; return this; }
    public Vector subtract(Vector vec) { x -= vec.x; y -= vec.y; z -= vec.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Vector multiply(int m) { return multiply((double) m); }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double distance(Vector o) { return Math.sqrt(distanceSquared(o)); }
    public double distanceSquared(Vector o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }
    public Vector crossProduct(Vector o) { double nx = y * o.z - o.y * z, ny = z * o.x - o.z * x, nz = x * o.y - o.x * y; x = nx; y = ny; z = nz; return this; }
    public Vector normalize() { double l = length(); x /= l; y /= l; z /= l; return this; }
    public Vector zero() { x = 0; y = 0; z = 0; return this; }
    public boolean isZero() { return x == 0 && y == 0 && z == 0; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public Vector setX(int x) { return setX((double) x); }
    public Vector setY(int y) { return setY((double) y); }
    public Vector setZ(int z) { return setZ((double) z); }

    public Vector rotateAroundY(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double nx = cos * x + sin * z, nz = -sin * x + cos * z;
        x = nx; z = nz;
        return this;
    }

    public org.bukkit.Location toLocation(org.bukkit.World world) { return new org.bukkit.Location(world, x, y, z); }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vector o && Math.abs(x - o.x) < 1.0E-6 && Math.abs(y - o.y) < 1.0E-6 && Math.abs(z - o.z) < 1.0E-6;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(Math.round(x * 1e6), Math.round(y * 1e6), Math.round(z * 1e6)); }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
