// Stand-in for Minecraft's Entity: something in the world with a position.
package net.minecraft.world.entity;

public class Entity {
    public double x;
    public double y;
    public double z;

    public float distanceTo(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
