/*
 * Drives the sound player block's settings screen with console lines: clicks at screen
 * coordinates, key codes, typed text, and frame, whose output lists each widget with its bounds
 * and text. After a save and a couple of ticks, each test reads the server-side
 * SoundPlayerTileEntity. The expected labels are Russian, so the tests depend on that text and on
 * the layout.
 */
package com.example.soundmod.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.Game;
import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;

class ScreenTest {
    private static final String SAVE = "click 250 290";

    private static SoundPlayerTileEntity tile(int x, int y, int z) {
        return (SoundPlayerTileEntity) Minecraft.func_71410_x().getIntegratedServer().getWorld().func_175625_s(new BlockPos(x, y, z));
    }

    @Test
    void configurationScreenEditsSavesAndCopiesTheBlock() {
        String first = Game.run("place 0 64 4", "tick 1", "use 0 64 4", "tick 1", "frame");
        for (String label : new String[] {"\"Ос\"", "\"Эф\"", "\"Тр\"", "\"Зн\"", "\"Сц\"", "\"?\"", "\"Источник\" active",
            "\"Зона\" active", "\"Оба\" active", "Первичная настройка", "\"music.boss_theme\"", "\"Доступен\""}) {
            assertTrue(first.contains(label), label + " in\n" + first);
        }
        // key 65 with ctrl selects the field's text, so the typed value replaces it.
        String picked = Game.run("click 230 145", "click 300 105", "key 65 ctrl", "type beep", "click 225 130", "key 65 ctrl",
            "type 0.5", SAVE, "tick 2", "frame");
        assertFalse(picked.contains("Первичная настройка"), picked);
        SoundPlayerTileEntity a = tile(0, 64, 4);
        assertEquals("beep", a.getSettings().soundId);
        assertEquals(0.5f, a.getSettings().volume);
        assertTrue(a.isWizardCompleted() && a.isSourceEnabled() && !a.isZoneEnabled());

        String filtered = Game.run("click 300 172", "type BOSS", "frame");
        // The filter ignores case: BOSS still matches music.boss_theme, while long is filtered
        // out.
        assertTrue(filtered.contains("\"music.boss_theme\"") && !filtered.contains("\"long\""), filtered);
        // key 256, Escape, closes without the SAVE click, yet the new sound id is stored and the
        // reopened screen shows 0.25, so closing also saves.
        Game.run("click 250 183", "click 225 130", "key 65 ctrl", "type 0.25", "key 256", "tick 2");
        assertEquals("music.boss_theme", a.getSettings().soundId);
        String reopened = Game.run("use 0 64 4", "tick 1", "frame");
        assertTrue(reopened.contains("field [204,97 206 18] \"music.boss_theme\"") && reopened.contains("\"0.25\""), reopened);

        // Copies on the first block and pastes into a freshly placed one, which must get sound id
        // and volume, skip first setup and keep the zone off.
        String pasted = Game.run("click 340 290", "key 256", "place 3 64 4", "tick 1", "use 3 64 4", "tick 1", "click 400 290",
            "tick 2", "frame", "key 256", "tick 2");
        assertTrue(pasted.contains("\"music.boss_theme\"") && pasted.contains("\"0.25\"") && !pasted.contains("Первичная"), pasted);
        SoundPlayerTileEntity b = tile(3, 64, 4);
        assertEquals("music.boss_theme", b.getSettings().soundId);
        assertEquals(0.25f, b.getSettings().volume);
        assertFalse(b.isZoneEnabled());
    }

    @Test
    void typedNumbersAreClampedAndEmptyScenarioStepIsIgnored() {
        Game.run("place 0 64 -4", "tick 1", "use 0 64 -4", "tick 1", "click 225 130", "key 65 ctrl", "type 12",
            "click 275 130", "key 65 ctrl", "type 0", SAVE, "tick 2");
        SoundSettings s = tile(0, 64, -4).getSettings();
        // Typed numbers are clamped, not reset: volume 12 becomes 8.0 and pitch 0 becomes 0.05.
        assertEquals(8.0f, s.volume);
        assertEquals(0.05f, s.pitch);
        String steps = Game.run("click 390 68", "click 230 158", "frame", "click 380 130", "key 65 ctrl", "type 99999",
            "click 250 130", "type beep", "click 230 158", "frame", "key 256", "tick 2");
        // The first add with empty fields creates no step, and a typed delay of 99999 is stored as
        // 36000 ticks.
        assertTrue(steps.contains("Шагов: 0") && steps.contains("> 1) beep +36000t"), steps);
        ScenarioQueue q = tile(0, 64, -4).getScenario();
        assertEquals(1, q.steps.size());
        assertEquals(36000, q.steps.get(0).delayTicks);
    }

    @Test
    void wholeLoopButtonTogglesDecimalsTypedAsShownAndFarSavesAreRefused() {
        Locale locale = Locale.getDefault();
        // A ru_RU default locale shows decimals with a comma; one backspace and a typed 5 must
        // parse to 1.05. The finally puts the JVM-wide locale back for other tests.
        Locale.setDefault(new Locale("ru", "RU"));
        try {
            String shown = Game.run("place -3 64 0", "tick 1", "use -3 64 0", "tick 1", "click 400 145", "tick 2", "frame");
            Matcher loop = Pattern.compile("button \\[(\\d+),(\\d+) (\\d+) (\\d+)\\] \"Цикл").matcher(shown);
            assertTrue(loop.find(), shown);
            // bottom is y + height - 1, the button's last pixel row; clicking 2 pixels in on that
            // row checks that the whole button toggles loop.
            int bottom = Integer.parseInt(loop.group(2)) + Integer.parseInt(loop.group(4)) - 1;
            Game.run("click " + (Integer.parseInt(loop.group(1)) + 2) + " " + bottom, "click 248 130", "key 259", "type 5", SAVE, "tick 2");
        } finally {
            Locale.setDefault(locale);
        }
        SoundSettings s = tile(-3, 64, 0).getSettings();
        assertTrue(s.loop);
        assertEquals(1.05f, s.volume);
        // Teleporting to 40, 64, 40 before Escape makes that save come from far away; the volume
        // staying 1.05 shows it was refused, and the last tp returns the player.
        Game.run("key 256", "tick 2", "use -3 64 0", "tick 1", "click 225 130", "key 65 ctrl", "type 0.5", "tp 40 64 40", "key 256",
            "tick 2", "tp 0.5 64 0.5");
        assertEquals(1.05f, tile(-3, 64, 0).getSettings().volume);
    }
}
