// Stand-in for the game's net.minecraft.entity.Entity (the real game is not served by any registry).
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;
    private final UUID uuid;
    private final String name;
    private Vector3d position = new Vector3d(0, 0, 0);
    private Vector3d motion = new Vector3d(0, 0, 0);

    public Entity(World world, UUID uuid, String name) {
        this.field_70170_p = world;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID func_110124_au() {
        return uuid;
    }

    public String func_195047_I_() {
        return name;
    }

    public Vector3d func_213303_ch() {
        return position;
    }

    public BlockPos func_233580_cy_() {
        return new BlockPos(position.field_72450_a, position.field_72448_b, position.field_72449_c);
    }

    public Vector3d func_213322_ci() {
        return motion;
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = position.field_72450_a - x;
        double dy = position.field_72448_b - y;
        double dz = position.field_72449_c - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Moves the entity; its motion becomes the step taken. */
    public void setPosition(double x, double y, double z) {
        // The game's setPosition leaves motion unchanged; this one overwrites it with the
        // displacement on every move.
        motion = new Vector3d(x - position.field_72450_a, y - position.field_72448_b, z - position.field_72449_c);
        position = new Vector3d(x, y, z);
    }
}
