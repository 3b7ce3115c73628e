/*
 * Holds an ordered list of sound steps plus a loop flag, and converts the whole queue to and from
 * a CompoundNBT. toNbt writes each Step's own tag into a list under "steps" and the flag under
 * "loop". fromNbt rebuilds the steps in list order through Step.fromNbt, so a round trip keeps the
 * step order.
 */
package com.example.soundmod.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;

/**
 * Очередь шагов для последовательного/циклического воспроизведения внутри источника.
 */
public class ScenarioQueue {
    /**
     * Public and mutable: callers add, remove or reorder steps directly, and that order is the
     * order written out.
     */
    public final List<Step> steps = new ArrayList<Step>();
    public boolean loop;

    public CompoundNBT toNbt() {
        CompoundNBT tag = new CompoundNBT();
        ListNBT list = new ListNBT();
        for (Step step : this.steps) {
            list.add(step.toNbt());
        }
        tag.func_218657_a("steps", list);
        tag.func_74757_a("loop", this.loop);
        return tag;
    }

    public static ScenarioQueue fromNbt(CompoundNBT tag) {
        ScenarioQueue queue = new ScenarioQueue();
        ListNBT list = tag.func_150295_c("steps", 10);
        for (int i = 0; i < list.size(); i++) {
            queue.steps.add(Step.fromNbt(list.func_150305_b(i)));
        }
        queue.loop = tag.func_74767_n("loop");
        return queue;
    }

    public static class Step {
        public String soundId;
        /**
         * Delay in ticks, kept exactly as given: neither the constructor nor fromNbt clamps it to
         * zero.
         */
        public int delayTicks;

        public Step(String soundId, int delayTicks) {
            this.soundId = soundId;
            this.delayTicks = delayTicks;
        }

        public CompoundNBT toNbt() {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74778_a("soundId", this.soundId);
            tag.func_74768_a("delayTicks", this.delayTicks);
            return tag;
        }

        public static Step fromNbt(CompoundNBT tag) {
            return new Step(tag.func_74779_i("soundId"), tag.func_74762_e("delayTicks"));
        }
    }
}
