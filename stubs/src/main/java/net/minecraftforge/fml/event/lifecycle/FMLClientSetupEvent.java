// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (Forge is not served by any registry).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
