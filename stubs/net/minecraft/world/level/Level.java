// Stand-in for Minecraft's (client) Level: one world and the entities in it.
package net.minecraft.world.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class Level {
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public Level(String dimensionName) {
        this.dimension = new ResourceKey<>(new ResourceLocation("minecraft", dimensionName));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public Iterable<Entity> entitiesForRendering() { return entities; }

    /**
     * Appends duplicates too; Minecraft's client level replaces an entity of equal id.
     */
    public void addEntity(Entity entity) { entities.add(entity); }
}
