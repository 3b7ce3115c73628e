/*
 * Edits a sound player block's configuration on the client and sends it to the server as one NBT
 * payload. The screen keeps its own model: a SoundSettings object, two scenario step lists with
 * loop flags, and the enable, wizard and zone values held as plain fields. That model is filled
 * from the tile on the first build or from a pasted clipboard string. Text fields are parsed and
 * clamped into the model by applyFromFields, which runs before every send and on every rendered
 * frame; saveAndSend then builds the payload with exportPayload, adds play and stop flags and
 * sends it for the block position. Widgets for five of the six tabs sit in per-tab lists whose
 * visibility follows the active tab, while the tab, save, copy, paste and wizard buttons stay
 * outside those lists.
 */
package com.example.soundmod.client.screen;

import com.example.soundmod.common.ActivationMode;
import com.example.soundmod.common.AttenuationMode;
import com.example.soundmod.common.RedstoneMode;
import com.example.soundmod.common.ScenarioQueue;
import com.example.soundmod.common.SoundCategoryEx;
import com.example.soundmod.common.SoundManifestEntry;
import com.example.soundmod.common.SoundSettings;
import com.example.soundmod.common.ZoneIntersectionPolicy;
import com.example.soundmod.common.ZoneShape;
import com.example.soundmod.core.SoundDebug;
import com.example.soundmod.gameplay.container.SoundPlayerContainer;
import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;
import com.example.soundmod.net.ClientTransferManager;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.net.packet.C2SUpdateConfigPacket;
import com.example.soundmod.sounddata.client.ClientSoundCache;
import com.mojang.blaze3d.matrix.MatrixStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

/**
 * The model is split: sound values live in localSettings and are serialized by SoundSettings,
 * while the source/zone enable flags, wizard state and all zone geometry are separate fields that
 * exportPayload writes under their own keys. A new setting therefore has to pass through its
 * field, applyFromFields, refreshControlsFromModel, exportPayload and the paste reader together.
 */
public class SoundPlayerScreen extends ContainerScreen<SoundPlayerContainer> {
    private static final int COLOR_BG_OUTER = 0xCC12151D;
    private static final int COLOR_BG_MAIN = 0xCC1B2230;
    private static final int COLOR_BG_HEADER = 0xAA273246;
    private static final int COLOR_BG_STATUS = 0x88303A4F;
    private static final int COLOR_TEXT_TITLE = 0xFFFFFF;
    private static final int COLOR_TEXT_SUB = 0xA8D0FF;
    private static final int COLOR_OK = 0x9AF59A;
    private static final int COLOR_WARN = 0xFFE29A;
    private static final int COLOR_ERR = 0xFF9A9A;
    private static final int COLOR_IDLE = 0x9AD7FF;
    /**
     * Visible row count of the sound suggestion list. It bounds the scroll range (size minus 5),
     * the click hit test and the scrollbar window, so all three move together if it changes.
     */
    private static final int SOUND_LIST_ROWS = 5;
    private static final int SCENARIO_ROWS = 5;
    /**
     * Pixel height of one row in the sound, scenario and help lists. With 5 rows the sound list
     * spans 50 px from its top at field_147009_r + 128, and both the click hit test and the
     * scrollbar height come from that span.
     */
    private static final int LIST_ROW_HEIGHT = 10;
    /**
     * Help lines shown at once. helpLines returns 7 entries, so the help panel scrolls by at most
     * one line.
     */
    private static final int HELP_ROWS = 6;

    /**
     * Only BASIC through SCENARIO have widget lists. Choosing HELP hides every tracked field and
     * button and leaves just the help text, the tab buttons and the bottom row.
     */
    private enum Tab {
        BASIC,
        EFFECTS,
        TRIGGER,
        ZONE,
        SCENARIO,
        HELP
    }

    /**
     * Fixed cycling order for the category button. cycleCategory steps to the next entry and wraps
     * after the fourth, and a category not in this array jumps to the first.
     */
    private static final String[] CATEGORIES = {SoundCategoryEx.MUSIC, SoundCategoryEx.AMBIENT, SoundCategoryEx.EFFECT, SoundCategoryEx.VOICE};

    /**
     * Starts on BASIC for each new screen instance. A rebuild of the same instance keeps the
     * current tab, since the build never resets this field.
     */
    private Tab activeTab = Tab.BASIC;
    /**
     * Working copy of the sound settings. It is replaced on the first build from the tile and on a
     * successful paste, and changed in place by the toggles and by applyFromFields.
     */
    private SoundSettings localSettings = new SoundSettings();

    /**
     * Local step lists for the source and zone scenarios. The scenario tab edits whichever one
     * editingZoneScenario selects, and both are written into the payload on every send.
     */
    private final List<ScenarioQueue.Step> sourceScenarioSteps = new ArrayList<>();
    private final List<ScenarioQueue.Step> zoneScenarioSteps = new ArrayList<>();
    private boolean sourceScenarioLoop;
    private boolean zoneScenarioLoop;
    /**
     * False edits the source list and true the zone list. It picks the list for
     * activeScenarioList, the flag for activeScenarioLoop/setActiveScenarioLoop and the label of
     * the target button.
     */
    private boolean editingZoneScenario;

    private boolean sourceEnabled = true;
    private boolean zoneEnabled = true;
    /**
     * While false, the basic tab shows the three mode buttons and the overlay. applyWizard sets it
     * to true; after that only a paste or a fresh screen reading the tile can change it again.
     */
    private boolean wizardCompleted;
    private ZoneShape zoneShape = ZoneShape.SPHERE;
    private float zoneRadius = 12.0f;
    private float zoneBoxX = 8.0f;
    private float zoneBoxY = 4.0f;
    private float zoneBoxZ = 8.0f;
    private boolean zoneAutoStartOnEnter = true;
    private boolean zoneStopOnExit = true;
    private ZoneIntersectionPolicy zonePolicy = ZoneIntersectionPolicy.HIGHEST_PRIORITY;
    private boolean zoneUseCustomCoords;
    private int zoneSourceX;
    private int zoneSourceY;
    private int zoneSourceZ;
    private TextFieldWidget soundIdField;
    private TextFieldWidget searchField;
    private TextFieldWidget volumeField;
    private TextFieldWidget pitchField;
    private TextFieldWidget radiusField;
    private TextFieldWidget priorityField;
    private TextFieldWidget reverbStrengthField;
    private TextFieldWidget occlusionStrengthField;
    private TextFieldWidget fadeInField;
    private TextFieldWidget fadeOutField;
    private TextFieldWidget startDelayField;
    private TextFieldWidget repeatDelayField;
    private TextFieldWidget zoneRadiusField;
    private TextFieldWidget zoneBoxXField;
    private TextFieldWidget zoneBoxYField;
    private TextFieldWidget zoneBoxZField;
    private TextFieldWidget zoneSourceXField;
    private TextFieldWidget zoneSourceYField;
    private TextFieldWidget zoneSourceZField;
    private TextFieldWidget scenarioSoundField;
    private TextFieldWidget scenarioDelayField;

    private Button loopButton;
    private Button categoryButton;
    private Button attenuationButton;
    private Button use3dButton;
    private Button dopplerButton;
    private Button occlusionButton;
    private Button reverbButton;
    private Button crossfadeButton;
    private Button activationModeButton;
    private Button redstoneModeButton;
    private Button playNowButton;
    private Button stopNowButton;
    private Button sourceEnabledButton;
    private Button zoneEnabledButton;
    private Button zoneShapeButton;
    private Button zoneAutoStartButton;
    private Button zoneStopOnExitButton;
    private Button zonePolicyButton;
    private Button zoneUseCustomCoordsButton;
    private Button scenarioTargetButton;
    private Button scenarioLoopButton;
    private Button scenarioAddButton;
    private Button scenarioRemoveButton;
    private Button copyConfigButton;
    private Button pasteConfigButton;
    private Button clearFilterButton;
    private Button wizardSourceButton;
    private Button wizardZoneButton;
    private Button wizardBothButton;

    private final List<TextFieldWidget> basicFields = new ArrayList<>();
    private final List<TextFieldWidget> effectsFields = new ArrayList<>();
    private final List<TextFieldWidget> triggerFields = new ArrayList<>();
    private final List<TextFieldWidget> zoneFields = new ArrayList<>();
    private final List<TextFieldWidget> scenarioFields = new ArrayList<>();

    private final List<Button> basicButtons = new ArrayList<>();
    private final List<Button> effectsButtons = new ArrayList<>();
    private final List<Button> triggerButtons = new ArrayList<>();
    private final List<Button> zoneButtons = new ArrayList<>();
    private final List<Button> scenarioButtons = new ArrayList<>();
    /**
     * Index into the filtered list returned by filteredSoundEntries, not into the full cache list;
     * -1 means nothing is selected. Changing the filter resets it, so an index never survives a
     * query change.
     */
    private int selectedSoundListIndex = -1;
    /**
     * First filtered entry shown in the suggestion list. filteredSoundEntries and the wheel
     * handler keep it within 0 .. size minus SOUND_LIST_ROWS.
     */
    private int soundListScroll;
    /**
     * Index into the active scenario list, -1 when none. Adding selects the new step, removing
     * moves the selection to a neighbour, and switching the target list clears it.
     */
    private int selectedScenarioIndex = -1;
    private int scenarioListScroll;
    private int helpScroll;
    /**
     * Last lowercased, trimmed query seen by filteredSoundEntries. A difference from it triggers
     * the scroll and selection reset and the debug log line.
     */
    private String lastSoundFilterQuery = "";
    /**
     * Wall-clock millis until which render leaves liveApplyText as sendLiveApply set it.
     * sendLiveApply puts it 2200 ms ahead; after that, render recomputes the text from the tile's
     * playing state on each frame.
     */
    private long liveApplyStateUntilMs;
    private String liveApplyText = "Не играет";

    public SoundPlayerScreen(SoundPlayerContainer container, PlayerInventory inv, ITextComponent title) {
        super(container, inv, title);
        // Sets the two panel dimensions that every layout offset and background fill is measured
        // against: 252 across and 258 down. The fills at field_147003_i + field_146999_f and
        // field_147009_r + field_147000_g show which is which.
        this.field_146999_f = 252;
        this.field_147000_g = 258;
    }

    /**
     * Runs on every build of the screen, including rebuilds of the same instance. It loads the
     * model when needed, recreates all widgets from the model, then applies tab and wizard
     * visibility. Visibility must come last because both passes read the fresh lists and wizard
     * buttons.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        // Paired with the false call in the close handler, so this setting on field_195559_v is
        // switched on only while the screen is open.
        this.field_230706_i_.field_195559_v.func_197967_a(true);
        // Move the default container labels out of view
        this.field_238743_q_ = 10000;
        this.field_238745_s_ = 10000;

        // Without a tile, the screen keeps the defaults declared on its fields. Steps are copied
        // into this screen's own lists, so adds and removes reach the tile only through a send.
        // Only the first init reads the tile; a later one (the window resized) keeps the unsent
        // edits, taking the typed values from the old fields before they are rebuilt.
        SoundPlayerTileEntity tile = this.field_147002_h.getTile();
        // soundIdField is non-null only once initFieldsAndButtons has run, so this branch is the
        // rebuild case. applyFromFields must read the old widgets here, because
        // initFieldsAndButtons immediately replaces them with fields filled from localSettings and
        // the zone values.
        if (this.soundIdField != null) {
            applyFromFields();
        } else if (tile != null) {
            // The tile's settings pass through SoundSettings.sanitizedCopy before becoming
            // localSettings. Toggles and field edits then act on localSettings and reach the tile
            // only through a sent payload.
            this.localSettings = SoundSettings.sanitizedCopy(tile.getSettings());
            this.sourceScenarioSteps.clear();
            this.sourceScenarioSteps.addAll(tile.getScenario().steps);
            this.sourceScenarioLoop = tile.getScenario().loop;
            this.zoneScenarioSteps.clear();
            this.zoneScenarioSteps.addAll(tile.getZoneScenario().steps);
            this.zoneScenarioLoop = tile.getZoneScenario().loop;

            this.sourceEnabled = tile.isSourceEnabled();
            this.zoneEnabled = tile.isZoneEnabled();
            this.wizardCompleted = tile.isWizardCompleted();
            this.zoneShape = tile.getZoneShape();
            this.zoneRadius = tile.getZoneRadius();
            // The box half-extents come back as a double vector and are narrowed to float for the
            // three zone box values. exportPayload later writes them back from these floats.
            this.zoneBoxX = (float) tile.getZoneBoxHalfExtents().field_72450_a;
            this.zoneBoxY = (float) tile.getZoneBoxHalfExtents().field_72448_b;
            this.zoneBoxZ = (float) tile.getZoneBoxHalfExtents().field_72449_c;
            this.zoneAutoStartOnEnter = tile.isZoneAutoStartOnEnter();
            this.zoneStopOnExit = tile.isZoneStopOnExit();
            this.zonePolicy = tile.getZoneIntersectionPolicy();
            this.zoneUseCustomCoords = tile.isZoneUseCustomCoords();
            this.zoneSourceX = tile.getZoneSourceX();
            this.zoneSourceY = tile.getZoneSourceY();
            this.zoneSourceZ = tile.getZoneSourceZ();
        }

        initFieldsAndButtons();
        addTabButtons();
        updateTabVisibility();
        updateWizardVisibility();
    }

    /**
     * Builds every field and button at fixed offsets from field_147003_i and field_147009_r.
     * Content starts 10 px in and 46 px down, and rows are 26 px apart, so the fourth row of a tab
     * sits at y + 78. Tabs reuse the same coordinates because only one tab's widgets are visible
     * at a time. Each widget's initial text or label comes from the current model, which is how a
     * rebuild shows unsent edits.
     */
    private void initFieldsAndButtons() {
        int x = this.field_147003_i + 10;
        int y = this.field_147009_r + 46;
        int row = 26;
        // The per-tab lists outlive a rebuild, so they are emptied first. Otherwise they would
        // still hold the previous build's widgets, and visibility changes would act on those as
        // well as on the new ones.
        Arrays.<List<?>>asList(this.basicFields, this.effectsFields, this.triggerFields, this.zoneFields, this.scenarioFields,
            this.basicButtons, this.effectsButtons, this.triggerButtons, this.zoneButtons, this.scenarioButtons).forEach(List::clear);

        this.soundIdField = createField(x, y, 206, this.localSettings.soundId);
        this.volumeField = createField(x, y + row, 46, floatText(this.localSettings.volume, 2));
        this.pitchField = createField(x + 50, y + row, 46, floatText(this.localSettings.pitch, 2));
        this.radiusField = createField(x + 100, y + row, 46, floatText(this.localSettings.radius, 1));
        this.priorityField = createField(x + 150, y + row, 54, Integer.toString(this.localSettings.priority));
        // The search field always starts empty, so a rebuild drops the filter text. The next
        // filteredSoundEntries call then sees the query differ from lastSoundFilterQuery and
        // resets the list scroll and selection.
        this.searchField = createField(x, y + row * 2 + 10, 136, "");

        // Clears the query and the list position directly, so the list jumps back to the top even
        // before filteredSoundEntries notices the changed query. Nothing is sent.
        this.clearFilterButton = addButtonTracked(new Button(x + 140, y + row * 2 + 10, 66, 18, new StringTextComponent("Сброс"), b -> {
            this.searchField.func_146180_a("");
            this.selectedSoundListIndex = -1;
            this.soundListScroll = 0;
            SoundDebug.log(SoundDebug.Level.L2, "GUI", "LIST", "filter reset");
        }), this.basicButtons);

        // Buttons on the basic and effects tabs apply through sendLiveApply. Trigger and zone
        // buttons send through saveAndSend without updating the live-apply status. Loop and
        // category are 10 px tall, so they end where the search field begins.
        this.loopButton = addButtonTracked(new Button(x, y + row * 2, 72, 10, boolLabel("Цикл", this.localSettings.loop), b -> {
            // Each toggle follows the same order: flip the model value, rebuild the label from the
            // model, then send. Because the label is derived from the model rather than flipped on
            // its own, it shows what the payload carries.
            this.localSettings.loop = !this.localSettings.loop;
            b.func_238482_a_(boolLabel("Цикл", this.localSettings.loop));
            sendLiveApply("loop");
        }), this.basicButtons);
        // cycleCategory walks CATEGORIES. A tile category outside that array is shown raw by
        // categoryRu until the first press moves it to the first entry.
        this.categoryButton = addButtonTracked(new Button(x + 76, y + row * 2, 130, 10, new StringTextComponent("Кат: " + categoryRu(this.localSettings.category)), b -> {
            this.localSettings.category = cycleCategory(this.localSettings.category);
            b.func_238482_a_(new StringTextComponent("Кат: " + categoryRu(this.localSettings.category)));
            sendLiveApply("category");
        }), this.basicButtons);

        // Effects buttons start at the same x and y as the basic sound id field. The overlap does
        // no harm because updateTabVisibility shows only one tab's lists.
        this.attenuationButton = addButtonTracked(new Button(x, y, 108, 20, new StringTextComponent("Затух: " + attenuationRu(this.localSettings.attenuationMode)), b -> {
            this.localSettings.attenuationMode = cycleAttenuation(this.localSettings.attenuationMode);
            b.func_238482_a_(new StringTextComponent("Затух: " + attenuationRu(this.localSettings.attenuationMode)));
            sendLiveApply("attenuation");
        }), this.effectsButtons);
        this.use3dButton = addButtonTracked(new Button(x + 112, y, 104, 20, boolLabel("3D", this.localSettings.use3d), b -> {
            this.localSettings.use3d = !this.localSettings.use3d;
            b.func_238482_a_(boolLabel("3D", this.localSettings.use3d));
            sendLiveApply("use3d");
        }), this.effectsButtons);
        this.dopplerButton = addButtonTracked(new Button(x, y + row, 70, 20, boolLabel("Допплер", this.localSettings.doppler), b -> {
            this.localSettings.doppler = !this.localSettings.doppler;
            b.func_238482_a_(boolLabel("Допплер", this.localSettings.doppler));
            sendLiveApply("doppler");
        }), this.effectsButtons);
        this.occlusionButton = addButtonTracked(new Button(x + 74, y + row, 70, 20, boolLabel("Оккл.", this.localSettings.occlusion), b -> {
            this.localSettings.occlusion = !this.localSettings.occlusion;
            b.func_238482_a_(boolLabel("Оккл.", this.localSettings.occlusion));
            sendLiveApply("occlusion");
        }), this.effectsButtons);
        this.reverbButton = addButtonTracked(new Button(x + 148, y + row, 68, 20, boolLabel("Реверб", this.localSettings.reverb), b -> {
            this.localSettings.reverb = !this.localSettings.reverb;
            b.func_238482_a_(boolLabel("Реверб", this.localSettings.reverb));
            sendLiveApply("reverb");
        }), this.effectsButtons);
        this.crossfadeButton = addButtonTracked(new Button(x, y + row * 2, 100, 20, boolLabel("Кроссфейд", this.localSettings.crossfade), b -> {
            this.localSettings.crossfade = !this.localSettings.crossfade;
            b.func_238482_a_(boolLabel("Кроссфейд", this.localSettings.crossfade));
            sendLiveApply("crossfade");
        }), this.effectsButtons);
        // Strength fields show two decimals and are clamped to 0..1 by applyFromFields. Fade
        // fields hold whole ticks clamped to 0..36000.
        this.reverbStrengthField = createField(x + 104, y + row * 2, 54, floatText(this.localSettings.reverbStrength, 2));
        this.occlusionStrengthField = createField(x + 162, y + row * 2, 54, floatText(this.localSettings.occlusionStrength, 2));
        this.fadeInField = createField(x, y + row * 3, 108, Integer.toString(this.localSettings.fadeInTicks));
        this.fadeOutField = createField(x + 112, y + row * 3, 104, Integer.toString(this.localSettings.fadeOutTicks));

        // Cycles through every ActivationMode in declaration order. The redstone mode button is
        // shown and enabled here directly because updateTabVisibility does not rerun on a click.
        // This click can only happen on the trigger tab, so the tab condition used there already
        // holds.
        this.activationModeButton = addButtonTracked(new Button(x, y, 120, 20, new StringTextComponent("Режим: " + modeRu(this.localSettings.activationMode)), b -> {
            this.localSettings.activationMode = cycleActivation(this.localSettings.activationMode);
            b.func_238482_a_(new StringTextComponent("Режим: " + modeRu(this.localSettings.activationMode)));
            this.redstoneModeButton.field_230694_p_ = this.localSettings.activationMode == ActivationMode.REDSTONE;
            this.redstoneModeButton.field_230693_o_ = this.localSettings.activationMode == ActivationMode.REDSTONE;
            saveAndSend(false, false);
        }), this.triggerButtons);
        this.redstoneModeButton = addButtonTracked(new Button(x + 124, y, 92, 20, new StringTextComponent("Redstone: " + redstoneRu(this.localSettings.redstoneMode)), b -> {
            this.localSettings.redstoneMode = cycleRedstone(this.localSettings.redstoneMode);
            b.func_238482_a_(new StringTextComponent("Redstone: " + redstoneRu(this.localSettings.redstoneMode)));
            saveAndSend(false, false);
        }), this.triggerButtons);
        // Initial state from the loaded mode. updateTabVisibility, which the build calls after
        // this method, also requires the trigger tab to be active.
        this.redstoneModeButton.field_230694_p_ = this.localSettings.activationMode == ActivationMode.REDSTONE;
        this.redstoneModeButton.field_230693_o_ = this.localSettings.activationMode == ActivationMode.REDSTONE;
        // Delay fields hold whole ticks and are clamped to 0..36000 when read back.
        this.startDelayField = createField(x, y + row, 106, Integer.toString(this.localSettings.startDelayTicks));
        this.repeatDelayField = createField(x + 110, y + row, 106, Integer.toString(this.localSettings.repeatDelayTicks));

        // Play and stop send the whole current configuration together with the matching request
        // flag, so unsaved edits are applied in the same packet as the request.
        this.playNowButton = addButtonTracked(new Button(x, y + row * 2, 104, 20, new StringTextComponent("Пуск"), b -> saveAndSend(true, false)), this.triggerButtons);
        this.stopNowButton = addButtonTracked(new Button(x + 112, y + row * 2, 104, 20, new StringTextComponent("Стоп"), b -> saveAndSend(false, true)), this.triggerButtons);

        // Zone-tab toggles change plain screen fields rather than localSettings. exportPayload
        // writes each of them under its own key.
        this.sourceEnabledButton = addButtonTracked(new Button(x, y, 106, 20, boolLabel("Источник", this.sourceEnabled), b -> {
            this.sourceEnabled = !this.sourceEnabled;
            b.func_238482_a_(boolLabel("Источник", this.sourceEnabled));
            saveAndSend(false, false);
        }), this.zoneButtons);
        this.zoneEnabledButton = addButtonTracked(new Button(x + 110, y, 106, 20, boolLabel("Зона", this.zoneEnabled), b -> {
            this.zoneEnabled = !this.zoneEnabled;
            b.func_238482_a_(boolLabel("Зона", this.zoneEnabled));
            saveAndSend(false, false);
        }), this.zoneButtons);
        this.zoneShapeButton = addButtonTracked(new Button(x, y + row, 108, 20, new StringTextComponent("Форма: " + shapeRu(this.zoneShape)), b -> {
            // Only two shapes are offered: SPHERE becomes BOX, and anything else becomes SPHERE.
            this.zoneShape = this.zoneShape == ZoneShape.SPHERE ? ZoneShape.BOX : ZoneShape.SPHERE;
            b.func_238482_a_(new StringTextComponent("Форма: " + shapeRu(this.zoneShape)));
            saveAndSend(false, false);
        }), this.zoneButtons);
        this.zonePolicyButton = addButtonTracked(new Button(x + 112, y + row, 104, 20, new StringTextComponent("Политика: " + policyRu(this.zonePolicy)), b -> {
            this.zonePolicy = cyclePolicy(this.zonePolicy);
            b.func_238482_a_(new StringTextComponent("Политика: " + policyRu(this.zonePolicy)));
            saveAndSend(false, false);
        }), this.zoneButtons);
        // The radius and all three box half-extents stay editable whatever the shape.
        // applyFromFields clamps the radius to 1..256 and each half-extent to 0.5..128.
        this.zoneRadiusField = createField(x, y + row * 2, 54, floatText(this.zoneRadius, 1));
        this.zoneBoxXField = createField(x + 58, y + row * 2, 50, floatText(this.zoneBoxX, 1));
        this.zoneBoxYField = createField(x + 112, y + row * 2, 50, floatText(this.zoneBoxY, 1));
        this.zoneBoxZField = createField(x + 166, y + row * 2, 50, floatText(this.zoneBoxZ, 1));
        this.zoneAutoStartButton = addButtonTracked(new Button(x, y + row * 3, 106, 20, boolLabel("Авто-вход", this.zoneAutoStartOnEnter), b -> {
            this.zoneAutoStartOnEnter = !this.zoneAutoStartOnEnter;
            b.func_238482_a_(boolLabel("Авто-вход", this.zoneAutoStartOnEnter));
            saveAndSend(false, false);
        }), this.zoneButtons);
        this.zoneStopOnExitButton = addButtonTracked(new Button(x + 110, y + row * 3, 106, 20, boolLabel("Стоп-выход", this.zoneStopOnExit), b -> {
            this.zoneStopOnExit = !this.zoneStopOnExit;
            b.func_238482_a_(boolLabel("Стоп-выход", this.zoneStopOnExit));
            saveAndSend(false, false);
        }), this.zoneButtons);
        // The custom-coordinate toggle and the X/Y/Z fields share the fifth row. Coordinates are
        // plain integers and are not clamped when read.
        this.zoneUseCustomCoordsButton = addButtonTracked(new Button(x, y + row * 4, 106, 20, boolLabel("Коорд. зоны", this.zoneUseCustomCoords), b -> {
            this.zoneUseCustomCoords = !this.zoneUseCustomCoords;
            b.func_238482_a_(boolLabel("Коорд. зоны", this.zoneUseCustomCoords));
            saveAndSend(false, false);
        }), this.zoneButtons);
        this.zoneSourceXField = createField(x + 110, y + row * 4, 34, Integer.toString(this.zoneSourceX));
        this.zoneSourceYField = createField(x + 146, y + row * 4, 34, Integer.toString(this.zoneSourceY));
        this.zoneSourceZField = createField(x + 182, y + row * 4, 34, Integer.toString(this.zoneSourceZ));

        // Switching the edited list clears the selection and relabels the loop button for the
        // newly chosen list; the scroll position is left as it was. No scenario-tab control sends
        // anything, so step and loop changes reach the server with the next saveAndSend from any
        // other control, a paste or closing the screen.
        this.scenarioTargetButton = addButtonTracked(new Button(x, y, 92, 20, new StringTextComponent(this.editingZoneScenario ? "Шаги: Зона" : "Шаги: Источник"), b -> {
            this.editingZoneScenario = !this.editingZoneScenario;
            b.func_238482_a_(new StringTextComponent(this.editingZoneScenario ? "Шаги: Зона" : "Шаги: Источник"));
            this.selectedScenarioIndex = -1;
            this.scenarioLoopButton.func_238482_a_(boolLabel("Цикл сценария", activeScenarioLoop()));
        }), this.scenarioButtons);
        this.scenarioLoopButton = addButtonTracked(new Button(x + 96, y, 120, 20, boolLabel("Цикл сценария", activeScenarioLoop()), b -> {
            setActiveScenarioLoop(!activeScenarioLoop());
            b.func_238482_a_(boolLabel("Цикл сценария", activeScenarioLoop()));
        }), this.scenarioButtons);
        this.scenarioSoundField = createField(x, y + row, 146, "");
        // The delay field is reset to 20 on every build, and addScenarioStep also falls back to 20
        // when it cannot parse it.
        this.scenarioDelayField = createField(x + 150, y + row, 66, "20");
        this.scenarioAddButton = addButtonTracked(new Button(x, y + row * 2, 70, 20, new StringTextComponent("Добавить"), b -> addScenarioStep()), this.scenarioButtons);
        this.scenarioRemoveButton = addButtonTracked(new Button(x + 74, y + row * 2, 70, 20, new StringTextComponent("Удалить"), b -> removeScenarioStep()), this.scenarioButtons);

        // The bottom row is added without a tab list, so save, copy and paste stay visible on
        // every tab. It sits 28 px above the panel's bottom edge.
        this.func_230480_a_(new Button(x, this.field_147009_r + this.field_147000_g - 28, 100, 20, new StringTextComponent("Сохранить"), b -> saveAndSend(false, false)));
        this.copyConfigButton = this.func_230480_a_(new Button(x + 104, this.field_147009_r + this.field_147000_g - 28, 64, 20, new StringTextComponent("Копия"), b -> copyConfigToClipboard()));
        this.pasteConfigButton = this.func_230480_a_(new Button(x + 172, this.field_147009_r + this.field_147000_g - 28, 64, 20, new StringTextComponent("Вставка"), b -> pasteConfigFromClipboard()));

        // Wizard buttons are also outside the tab lists, so updateWizardVisibility alone controls
        // them. They sit just below the overlay band drawn at y + 58..78.
        this.wizardSourceButton = this.func_230480_a_(new Button(x, this.field_147009_r + 82, 72, 20, new StringTextComponent("Источник"), b -> applyWizard(true, false)));
        this.wizardZoneButton = this.func_230480_a_(new Button(x + 76, this.field_147009_r + 82, 72, 20, new StringTextComponent("Зона"), b -> applyWizard(false, true)));
        this.wizardBothButton = this.func_230480_a_(new Button(x + 152, this.field_147009_r + 82, 84, 20, new StringTextComponent("Оба"), b -> applyWizard(true, true)));

        // createField already registered these fields with the screen; these calls only sort them
        // into tab lists. The order here fixes the allFields order, which decides which field gets
        // a key or character first.
        addFieldTracked(this.soundIdField, this.basicFields);
        addFieldTracked(this.searchField, this.basicFields);
        addFieldTracked(this.volumeField, this.basicFields);
        addFieldTracked(this.pitchField, this.basicFields);
        addFieldTracked(this.radiusField, this.basicFields);
        addFieldTracked(this.priorityField, this.basicFields);
        addFieldTracked(this.reverbStrengthField, this.effectsFields);
        addFieldTracked(this.occlusionStrengthField, this.effectsFields);
        addFieldTracked(this.fadeInField, this.effectsFields);
        addFieldTracked(this.fadeOutField, this.effectsFields);
        addFieldTracked(this.startDelayField, this.triggerFields);
        addFieldTracked(this.repeatDelayField, this.triggerFields);
        addFieldTracked(this.zoneRadiusField, this.zoneFields);
        addFieldTracked(this.zoneBoxXField, this.zoneFields);
        addFieldTracked(this.zoneBoxYField, this.zoneFields);
        addFieldTracked(this.zoneBoxZField, this.zoneFields);
        addFieldTracked(this.zoneSourceXField, this.zoneFields);
        addFieldTracked(this.zoneSourceYField, this.zoneFields);
        addFieldTracked(this.zoneSourceZField, this.zoneFields);
        addFieldTracked(this.scenarioSoundField, this.scenarioFields);
        addFieldTracked(this.scenarioDelayField, this.scenarioFields);
    }

    /**
     * Tab buttons are 40 px wide on a 42 px pitch, with a narrower last one. They are never put in
     * a tab list, so they stay visible and clickable on every tab.
     */
    private void addTabButtons() {
        int x = this.field_147003_i + 10;
        int y = this.field_147009_r + 8;
        this.func_230480_a_(new Button(x, y, 40, 18, new StringTextComponent("Ос"), b -> switchTab(Tab.BASIC)));
        this.func_230480_a_(new Button(x + 42, y, 40, 18, new StringTextComponent("Эф"), b -> switchTab(Tab.EFFECTS)));
        this.func_230480_a_(new Button(x + 84, y, 40, 18, new StringTextComponent("Тр"), b -> switchTab(Tab.TRIGGER)));
        this.func_230480_a_(new Button(x + 126, y, 40, 18, new StringTextComponent("Зн"), b -> switchTab(Tab.ZONE)));
        this.func_230480_a_(new Button(x + 168, y, 40, 18, new StringTextComponent("Сц"), b -> switchTab(Tab.SCENARIO)));
        this.func_230480_a_(new Button(x + 210, y, 26, 18, new StringTextComponent("?"), b -> switchTab(Tab.HELP)));
    }

    /**
     * Both visibility passes are needed, because the wizard buttons depend on the tab but are not
     * in any tab list.
     */
    private void switchTab(Tab next) {
        this.activeTab = next;
        updateTabVisibility();
        updateWizardVisibility();
    }

    /**
     * Fields get only the visibility flag and lose focus when hidden, while buttons get both
     * flags. The redstone button is handled last so its stricter rule overrides the trigger-list
     * result: on the trigger tab with mode CLICK it stays hidden although its list is visible.
     */
    private void updateTabVisibility() {
        setVisible(this.basicFields, this.activeTab == Tab.BASIC);
        setVisible(this.effectsFields, this.activeTab == Tab.EFFECTS);
        setVisible(this.triggerFields, this.activeTab == Tab.TRIGGER);
        setVisible(this.zoneFields, this.activeTab == Tab.ZONE);
        setVisible(this.scenarioFields, this.activeTab == Tab.SCENARIO);
        setVisibleButtons(this.basicButtons, this.activeTab == Tab.BASIC);
        setVisibleButtons(this.effectsButtons, this.activeTab == Tab.EFFECTS);
        setVisibleButtons(this.triggerButtons, this.activeTab == Tab.TRIGGER);
        setVisibleButtons(this.zoneButtons, this.activeTab == Tab.ZONE);
        setVisibleButtons(this.scenarioButtons, this.activeTab == Tab.SCENARIO);
        if (this.redstoneModeButton != null) {
            boolean modeVisible = this.activeTab == Tab.TRIGGER && this.localSettings.activationMode == ActivationMode.REDSTONE;
            this.redstoneModeButton.field_230694_p_ = modeVisible;
            this.redstoneModeButton.field_230693_o_ = modeVisible;
        }
    }

    /**
     * Wizard buttons appear only on the basic tab and only until a mode is chosen; their two flags
     * are always set together.
     */
    private void updateWizardVisibility() {
        boolean show = !this.wizardCompleted && this.activeTab == Tab.BASIC;
        this.wizardSourceButton.field_230694_p_ = show;
        this.wizardZoneButton.field_230694_p_ = show;
        this.wizardBothButton.field_230694_p_ = show;
        this.wizardSourceButton.field_230693_o_ = show;
        this.wizardZoneButton.field_230693_o_ = show;
        this.wizardBothButton.field_230693_o_ = show;
    }

    /**
     * Example: the zone-only button gives sourceEnabled false, zoneEnabled true and
     * wizardCompleted true. The two enable buttons on the zone tab are relabelled here because
     * they are not rebuilt, and the send carries the new flags.
     */
    private void applyWizard(boolean source, boolean zone) {
        this.sourceEnabled = source;
        this.zoneEnabled = zone;
        this.wizardCompleted = true;
        this.sourceEnabledButton.func_238482_a_(boolLabel("Источник", this.sourceEnabled));
        this.zoneEnabledButton.func_238482_a_(boolLabel("Зона", this.zoneEnabled));
        updateWizardVisibility();
        saveAndSend(false, false);
    }

    /**
     * Every field is 18 px high and gets its starting text before it is registered with the
     * screen. It is returned so callers can keep a reference and later sort it into a tab list.
     */
    private TextFieldWidget createField(int x, int y, int w, String value) {
        TextFieldWidget f = new TextFieldWidget(this.field_230712_o_, x, y, w, 18, StringTextComponent.field_240750_d_);
        f.func_146180_a(value);
        this.func_230480_a_(f);
        return f;
    }

    /**
     * Only records the field in a tab list; registration with the screen already happened in
     * createField.
     */
    private void addFieldTracked(TextFieldWidget field, List<TextFieldWidget> tabFields) {
        tabFields.add(field);
    }

    /**
     * Registers the button with the screen and records the returned instance in the tab list, so
     * visibility changes act on the widget the screen holds.
     */
    private Button addButtonTracked(Button button, List<Button> tabButtons) {
        Button b = this.func_230480_a_(button);
        tabButtons.add(b);
        return b;
    }

    /**
     * Hiding a field also drops its focus. This matters because the suggestion-navigation block in
     * the key handler checks focus on the sound id and search fields without checking visibility,
     * so without it the arrow keys would still move the list from other tabs.
     */
    private void setVisible(List<TextFieldWidget> fields, boolean visible) {
        for (TextFieldWidget f : fields) {
            f.field_230694_p_ = visible;
            if (!visible) {
                f.func_146195_b(false);
            }
        }
    }

    /**
     * Buttons get both flags, so a hidden button is also inactive.
     */
    private void setVisibleButtons(List<Button> buttons, boolean visible) {
        for (Button b : buttons) {
            b.field_230694_p_ = visible;
            b.field_230693_o_ = visible;
        }
    }

    /**
     * Fields are flushed into the model first. The play and stop flags are added after export, so
     * they exist only in this packet and never in the model. The packet targets the block position
     * taken from field_147002_h.
     */
    private void saveAndSend(boolean requestPlayNow, boolean requestStopNow) {
        applyFromFields();
        CompoundNBT payload = exportPayload();
        payload.func_74757_a("requestPlayNow", requestPlayNow);
        payload.func_74757_a("requestStopNow", requestStopNow);
        NetworkHandler.CHANNEL.sendToServer(new C2SUpdateConfigPacket(this.field_147002_h.getPos(), payload));
    }

    /**
     * The status text reflects the tile's playing state as the client sees it when the packet is
     * sent, not a server reply. It is held for 2200 ms before render recomputes it.
     */
    private void sendLiveApply(String reason) {
        saveAndSend(false, false);
        SoundPlayerTileEntity tile = this.field_147002_h.getTile();
        boolean playing = tile != null && tile.isPlaying();
        this.liveApplyText = playing ? "Применено сразу" : "Не играет";
        this.liveApplyStateUntilMs = System.currentTimeMillis() + 2200L;
        SoundDebug.log(SoundDebug.Level.L2, "GUI", "APPLY", "sound_player reason={} soundId={}", reason, this.localSettings.soundId);
    }

    /**
     * Builds the full payload from the model: the settings compound, two scenario compounds built
     * from fresh ScenarioQueue objects, and the enable, wizard and zone values under flat keys. It
     * calls applyFromFields itself, so the copy button gets current field text without a separate
     * flush.
     */
    private CompoundNBT exportPayload() {
        applyFromFields();
        CompoundNBT payload = new CompoundNBT();
        payload.func_218657_a("settings", this.localSettings.toNbt());
        ScenarioQueue sourceQ = new ScenarioQueue();
        sourceQ.loop = this.sourceScenarioLoop;
        sourceQ.steps.addAll(this.sourceScenarioSteps);
        payload.func_218657_a("scenario", sourceQ.toNbt());
        ScenarioQueue zoneQ = new ScenarioQueue();
        zoneQ.loop = this.zoneScenarioLoop;
        zoneQ.steps.addAll(this.zoneScenarioSteps);
        payload.func_218657_a("zoneScenario", zoneQ.toNbt());
        payload.func_74757_a("sourceEnabled", this.sourceEnabled);
        payload.func_74757_a("zoneEnabled", this.zoneEnabled);
        payload.func_74757_a("wizardCompleted", this.wizardCompleted);
        // Enums are stored by name. The paste reader converts them back with parseZoneShape and
        // parseZonePolicy, which fall back to SPHERE and HIGHEST_PRIORITY for names that do not
        // match.
        payload.func_74778_a("zoneShape", this.zoneShape.name());
        payload.func_74776_a("zoneRadius", this.zoneRadius);
        // Box half-extents use a different setter than zoneRadius, and the paste reader uses the
        // matching getter for each. The key types therefore have to stay aligned between the two
        // methods.
        payload.func_74780_a("zoneBoxX", this.zoneBoxX);
        payload.func_74780_a("zoneBoxY", this.zoneBoxY);
        payload.func_74780_a("zoneBoxZ", this.zoneBoxZ);
        payload.func_74757_a("zoneAutoStartOnEnter", this.zoneAutoStartOnEnter);
        payload.func_74757_a("zoneStopOnExit", this.zoneStopOnExit);
        payload.func_74778_a("zoneIntersectionPolicy", this.zonePolicy.name());
        payload.func_74757_a("zoneUseCustomCoords", this.zoneUseCustomCoords);
        payload.func_74768_a("zoneSourceX", this.zoneSourceX);
        payload.func_74768_a("zoneSourceY", this.zoneSourceY);
        payload.func_74768_a("zoneSourceZ", this.zoneSourceZ);
        return payload;
    }

    // Clipboard format: prefix followed by Base64 of the SNBT payload
    private void copyConfigToClipboard() {
        // The payload's string form is encoded as UTF-8 bytes, so non-ASCII sound ids survive the
        // Base64 round trip. The prefix must match the one checked in pasteConfigFromClipboard.
        String raw = exportPayload().toString();
        String encoded = "SOUNDMOD_SP_V11:" + Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
        if (this.field_230706_i_ == null) {
            return;
        }
        this.field_230706_i_.field_195559_v.func_197960_a(encoded);
    }

    /**
     * Accepts only clipboard text that starts with the same prefix copy writes; anything else is
     * ignored without a message. Decoding, SNBT parsing and model reading all sit in one try, and
     * any exception ends the method before the controls are refreshed or anything is sent.
     */
    private void pasteConfigFromClipboard() {
        if (this.field_230706_i_ == null) {
            return;
        }
        String clip = this.field_230706_i_.field_195559_v.func_197965_a();
        String prefix = "SOUNDMOD_SP_V11:";
        if (clip == null || !clip.startsWith(prefix)) {
            return;
        }
        try {
            String raw = new String(Base64.getDecoder().decode(clip.substring(prefix.length())), StandardCharsets.UTF_8);
            CompoundNBT payload = JsonToNBT.func_180713_a(raw);
            this.localSettings = SoundSettings.fromNbt(payload.func_74775_l("settings"));

            ScenarioQueue sourceQ = ScenarioQueue.fromNbt(payload.func_74775_l("scenario"));
            this.sourceScenarioSteps.clear();
            this.sourceScenarioSteps.addAll(sourceQ.steps);
            this.sourceScenarioLoop = sourceQ.loop;

            ScenarioQueue zoneQ = ScenarioQueue.fromNbt(payload.func_74775_l("zoneScenario"));
            this.zoneScenarioSteps.clear();
            this.zoneScenarioSteps.addAll(zoneQ.steps);
            this.zoneScenarioLoop = zoneQ.loop;

            // The two enable flags require the key to be present and true, so a payload without
            // them pastes both as off. The remaining values are taken straight from the payload's
            // getters.
            this.sourceEnabled = payload.func_74764_b("sourceEnabled") && payload.func_74767_n("sourceEnabled");
            this.zoneEnabled = payload.func_74764_b("zoneEnabled") && payload.func_74767_n("zoneEnabled");
            this.wizardCompleted = payload.func_74767_n("wizardCompleted");
            this.zoneShape = parseZoneShape(payload.func_74779_i("zoneShape"));
            this.zoneRadius = payload.func_74760_g("zoneRadius");
            this.zoneBoxX = (float) payload.func_74769_h("zoneBoxX");
            this.zoneBoxY = (float) payload.func_74769_h("zoneBoxY");
            this.zoneBoxZ = (float) payload.func_74769_h("zoneBoxZ");
            this.zoneAutoStartOnEnter = payload.func_74767_n("zoneAutoStartOnEnter");
            this.zoneStopOnExit = payload.func_74767_n("zoneStopOnExit");
            this.zonePolicy = parseZonePolicy(payload.func_74779_i("zoneIntersectionPolicy"));
            this.zoneUseCustomCoords = payload.func_74767_n("zoneUseCustomCoords");
            this.zoneSourceX = payload.func_74762_e("zoneSourceX");
            this.zoneSourceY = payload.func_74762_e("zoneSourceY");
            this.zoneSourceZ = payload.func_74762_e("zoneSourceZ");

            // The order matters. saveAndSend starts with applyFromFields, which reads the text
            // fields, so the fields must first be refreshed from the pasted model or the old text
            // would overwrite the pasted values. Pasted numbers are then clamped on that read: a
            // pasted volume of 20 is shown as 20.00 and sent as 8.0.
            refreshControlsFromModel();
            updateWizardVisibility();
            saveAndSend(false, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads every text field into the model. Each number is parsed with the current model value as
     * fallback and then clamped: with volume 1.0, the text 'abc' keeps 1.0, '9.5' becomes 8.0 and
     * '-1' becomes 0.0. Clamped values are not written back, so the field may still show 9.5. This
     * runs on every rendered frame and before every send, so a half-typed value just keeps the
     * previous number.
     */
    private void applyFromFields() {
        this.localSettings.soundId = this.soundIdField.func_146179_b().trim();
        this.localSettings.volume = clampFloat(parseFloat(this.volumeField.func_146179_b(), this.localSettings.volume), 0.0f, 8.0f);
        this.localSettings.pitch = clampFloat(parseFloat(this.pitchField.func_146179_b(), this.localSettings.pitch), 0.05f, 4.0f);
        this.localSettings.radius = clampFloat(parseFloat(this.radiusField.func_146179_b(), this.localSettings.radius), 0.1f, 512.0f);
        this.localSettings.priority = clampInt(parseInt(this.priorityField.func_146179_b(), this.localSettings.priority), 0, 100);
        this.localSettings.reverbStrength = clampFloat(parseFloat(this.reverbStrengthField.func_146179_b(), this.localSettings.reverbStrength), 0.0f, 1.0f);
        this.localSettings.occlusionStrength = clampFloat(parseFloat(this.occlusionStrengthField.func_146179_b(), this.localSettings.occlusionStrength), 0.0f, 1.0f);
        this.localSettings.fadeInTicks = clampInt(parseInt(this.fadeInField.func_146179_b(), this.localSettings.fadeInTicks), 0, 36000);
        this.localSettings.fadeOutTicks = clampInt(parseInt(this.fadeOutField.func_146179_b(), this.localSettings.fadeOutTicks), 0, 36000);
        this.localSettings.startDelayTicks = clampInt(parseInt(this.startDelayField.func_146179_b(), this.localSettings.startDelayTicks), 0, 36000);
        this.localSettings.repeatDelayTicks = clampInt(parseInt(this.repeatDelayField.func_146179_b(), this.localSettings.repeatDelayTicks), 0, 36000);

        // Zone values live in screen fields rather than in localSettings but follow the same
        // parse-then-clamp rule. The source coordinates are parsed with no clamp, so any int is
        // accepted.
        this.zoneRadius = clampFloat(parseFloat(this.zoneRadiusField.func_146179_b(), this.zoneRadius), 1.0f, 256.0f);
        this.zoneBoxX = clampFloat(parseFloat(this.zoneBoxXField.func_146179_b(), this.zoneBoxX), 0.5f, 128.0f);
        this.zoneBoxY = clampFloat(parseFloat(this.zoneBoxYField.func_146179_b(), this.zoneBoxY), 0.5f, 128.0f);
        this.zoneBoxZ = clampFloat(parseFloat(this.zoneBoxZField.func_146179_b(), this.zoneBoxZ), 0.5f, 128.0f);
        this.zoneSourceX = parseInt(this.zoneSourceXField.func_146179_b(), this.zoneSourceX);
        this.zoneSourceY = parseInt(this.zoneSourceYField.func_146179_b(), this.zoneSourceY);
        this.zoneSourceZ = parseInt(this.zoneSourceZField.func_146179_b(), this.zoneSourceZ);
    }

    /**
     * Writes the whole model back into the fields and button labels, the reverse of
     * applyFromFields. Floats use the same digit counts as the build, so a value comes back
     * unchanged apart from rounding to those digits: pitch 1.234 is shown as 1.23 and read back as
     * 1.23.
     */
    private void refreshControlsFromModel() {
        this.soundIdField.func_146180_a(this.localSettings.soundId);
        this.volumeField.func_146180_a(floatText(this.localSettings.volume, 2));
        this.pitchField.func_146180_a(floatText(this.localSettings.pitch, 2));
        this.radiusField.func_146180_a(floatText(this.localSettings.radius, 1));
        this.priorityField.func_146180_a(Integer.toString(this.localSettings.priority));
        this.reverbStrengthField.func_146180_a(floatText(this.localSettings.reverbStrength, 2));
        this.occlusionStrengthField.func_146180_a(floatText(this.localSettings.occlusionStrength, 2));
        this.fadeInField.func_146180_a(Integer.toString(this.localSettings.fadeInTicks));
        this.fadeOutField.func_146180_a(Integer.toString(this.localSettings.fadeOutTicks));
        this.startDelayField.func_146180_a(Integer.toString(this.localSettings.startDelayTicks));
        this.repeatDelayField.func_146180_a(Integer.toString(this.localSettings.repeatDelayTicks));

        this.zoneRadiusField.func_146180_a(floatText(this.zoneRadius, 1));
        this.zoneBoxXField.func_146180_a(floatText(this.zoneBoxX, 1));
        this.zoneBoxYField.func_146180_a(floatText(this.zoneBoxY, 1));
        this.zoneBoxZField.func_146180_a(floatText(this.zoneBoxZ, 1));
        this.zoneSourceXField.func_146180_a(Integer.toString(this.zoneSourceX));
        this.zoneSourceYField.func_146180_a(Integer.toString(this.zoneSourceY));
        this.zoneSourceZField.func_146180_a(Integer.toString(this.zoneSourceZ));

        this.loopButton.func_238482_a_(boolLabel("Цикл", this.localSettings.loop));
        this.categoryButton.func_238482_a_(new StringTextComponent("Кат: " + categoryRu(this.localSettings.category)));
        this.attenuationButton.func_238482_a_(new StringTextComponent("Затух: " + attenuationRu(this.localSettings.attenuationMode)));
        this.use3dButton.func_238482_a_(boolLabel("3D", this.localSettings.use3d));
        this.dopplerButton.func_238482_a_(boolLabel("Допплер", this.localSettings.doppler));
        this.occlusionButton.func_238482_a_(boolLabel("Оккл.", this.localSettings.occlusion));
        this.reverbButton.func_238482_a_(boolLabel("Реверб", this.localSettings.reverb));
        this.crossfadeButton.func_238482_a_(boolLabel("Кроссфейд", this.localSettings.crossfade));
        this.activationModeButton.func_238482_a_(new StringTextComponent("Режим: " + modeRu(this.localSettings.activationMode)));
        this.redstoneModeButton.func_238482_a_(new StringTextComponent("Redstone: " + redstoneRu(this.localSettings.redstoneMode)));

        this.sourceEnabledButton.func_238482_a_(boolLabel("Источник", this.sourceEnabled));
        this.zoneEnabledButton.func_238482_a_(boolLabel("Зона", this.zoneEnabled));
        this.zoneShapeButton.func_238482_a_(new StringTextComponent("Форма: " + shapeRu(this.zoneShape)));
        this.zoneAutoStartButton.func_238482_a_(boolLabel("Авто-вход", this.zoneAutoStartOnEnter));
        this.zoneStopOnExitButton.func_238482_a_(boolLabel("Стоп-выход", this.zoneStopOnExit));
        this.zonePolicyButton.func_238482_a_(new StringTextComponent("Политика: " + policyRu(this.zonePolicy)));
        this.zoneUseCustomCoordsButton.func_238482_a_(boolLabel("Коорд. зоны", this.zoneUseCustomCoords));

        this.scenarioTargetButton.func_238482_a_(new StringTextComponent(this.editingZoneScenario ? "Шаги: Зона" : "Шаги: Источник"));
        this.scenarioLoopButton.func_238482_a_(boolLabel("Цикл сценария", activeScenarioLoop()));
    }

    /**
     * Adds a step to the list chosen by editingZoneScenario. A blank sound id is ignored, an
     * unreadable delay becomes 20, and any delay is clamped to 0..36000. The new step is selected
     * and scrolled into view, and the sound field is cleared while the delay is kept for the next
     * step. Example: with five steps and scroll 0, the new step has index 5 and the scroll moves
     * to 1.
     */
    private void addScenarioStep() {
        String sid = this.scenarioSoundField.func_146179_b().trim();
        if (sid.isEmpty()) {
            return;
        }
        int delay = clampInt(parseInt(this.scenarioDelayField.func_146179_b(), 20), 0, 36000);
        activeScenarioList().add(new ScenarioQueue.Step(sid, delay));
        this.selectedScenarioIndex = activeScenarioList().size() - 1;
        ensureScenarioVisible(this.selectedScenarioIndex);
        this.scenarioSoundField.func_146180_a("");
    }

    /**
     * Removes the selected step only when the index is in range. The selection then points at the
     * step that moved into the same slot, or at the new last step: removing index 2 of three
     * leaves index 1. Removing the only step leaves -1, which ensureScenarioVisible ignores.
     */
    private void removeScenarioStep() {
        List<ScenarioQueue.Step> list = activeScenarioList();
        if (this.selectedScenarioIndex >= 0 && this.selectedScenarioIndex < list.size()) {
            list.remove(this.selectedScenarioIndex);
            this.selectedScenarioIndex = Math.min(this.selectedScenarioIndex, list.size() - 1);
            ensureScenarioVisible(this.selectedScenarioIndex);
        }
    }

    /**
     * The single place that maps editingZoneScenario to a list. Add, remove, click, wheel and
     * drawing all go through it, so they act on the same list.
     */
    private List<ScenarioQueue.Step> activeScenarioList() {
        return this.editingZoneScenario ? this.zoneScenarioSteps : this.sourceScenarioSteps;
    }

    private boolean activeScenarioLoop() {
        return this.editingZoneScenario ? this.zoneScenarioLoop : this.sourceScenarioLoop;
    }

    private void setActiveScenarioLoop(boolean loop) {
        if (this.editingZoneScenario) {
            this.zoneScenarioLoop = loop;
        } else {
            this.sourceScenarioLoop = loop;
        }
    }

    /**
     * Handles a key in three stages: suggestion navigation while the sound id or search field is
     * focused, then the text fields, then the base screen. The filtered list is computed first
     * because navigation and Enter index into it.
     */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        boolean enter = keyCode == 257 || keyCode == 335;
        List<SoundManifestEntry> suggestions = filteredSoundEntries();
        if (this.soundIdField.func_230999_j_() || this.searchField != null && this.searchField.func_230999_j_()) {
            // Moves the highlight down and stops at the last suggestion; from -1 the first press
            // selects index 0.
            if (keyCode == 264 && !suggestions.isEmpty()) {
                this.selectedSoundListIndex = Math.min(suggestions.size() - 1, this.selectedSoundListIndex + 1);
                ensureSoundVisible(this.selectedSoundListIndex);
                return true;
            }
            // Moves the highlight up and stops at 0; from -1 this also lands on 0.
            if (keyCode == 265 && !suggestions.isEmpty()) {
                this.selectedSoundListIndex = Math.max(0, this.selectedSoundListIndex - 1);
                ensureSoundVisible(this.selectedSoundListIndex);
                return true;
            }
            // Enter with a valid highlight copies that entry's id into the sound id field. It does
            // not send, so the choice takes effect with the next send.
            if (enter && this.selectedSoundListIndex >= 0 && this.selectedSoundListIndex < suggestions.size()) {
                this.soundIdField.func_146180_a(suggestions.get(this.selectedSoundListIndex).soundId);
                return true;
            }
        }
        // Keys go to the first visible field that consumes them, in allFields order; a focused
        // field keeps every key but Escape, so letters and digits never reach the container
        // screen. Enter in one of the live numeric fields also sends a live apply; other fields
        // wait for a save.
        for (TextFieldWidget field : allFields()) {
            if (field.field_230694_p_ && (field.func_231046_a_(keyCode, scanCode, modifiers) || field.func_230999_j_() && keyCode != 256)) {
                // The live set excludes priority, the delay fields and the zone fields, so Enter
                // in those only edits the text.
                if (enter && isLiveNumericField(field)) {
                    sendLiveApply("enter numeric");
                }
                return true;
            }
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    /**
     * Characters go to the first visible field that accepts them, in allFields order; hidden
     * fields never receive typed text.
     */
    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        for (TextFieldWidget field : allFields()) {
            if (field.field_230694_p_ && field.func_231042_a_(codePoint, modifiers)) {
                return true;
            }
        }
        return super.func_231042_a_(codePoint, modifiers);
    }

    /**
     * List rows start at field_147009_r + 128 and are LIST_ROW_HEIGHT tall. A click counts when it
     * falls inside a row's band and within 226 px of the list's left edge. On the basic tab a hit
     * selects the entry and puts its id into the sound id field; on the scenario tab it only
     * selects the step. Example: with scroll 3, a click on the third visible row gives index 5.
     */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (this.activeTab == Tab.BASIC) {
            int listX = this.field_147003_i + 10;
            int listY = this.field_147009_r + 128;
            List<SoundManifestEntry> suggestions = filteredSoundEntries();
            // Only the rows that exist after the scroll offset are hit-tested, capped at the
            // window size, so clicks below a short list fall through.
            int shown = Math.min(SOUND_LIST_ROWS, Math.max(0, suggestions.size() - this.soundListScroll));
            for (int i = 0; i < shown; i++) {
                int idx = this.soundListScroll + i;
                int ry = listY + i * LIST_ROW_HEIGHT;
                if (mouseX >= listX && mouseX <= listX + 226 && mouseY >= ry && mouseY < ry + LIST_ROW_HEIGHT) {
                    this.selectedSoundListIndex = idx;
                    this.soundIdField.func_146180_a(suggestions.get(idx).soundId);
                    return true;
                }
            }
        }
        if (this.activeTab == Tab.SCENARIO) {
            int listX = this.field_147003_i + 10;
            int listY = this.field_147009_r + 128;
            List<ScenarioQueue.Step> list = activeScenarioList();
            int shown = Math.min(SCENARIO_ROWS, Math.max(0, list.size() - this.scenarioListScroll));
            for (int i = 0; i < shown; i++) {
                int idx = this.scenarioListScroll + i;
                int ry = listY + i * LIST_ROW_HEIGHT;
                if (mouseX >= listX && mouseX <= listX + 226 && mouseY >= ry && mouseY < ry + LIST_ROW_HEIGHT) {
                    this.selectedScenarioIndex = idx;
                    return true;
                }
            }
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    /**
     * The wheel moves the active tab's list by one row per event, upward for a positive delta. The
     * event is consumed only when that list is longer than its window: with 8 suggestions the
     * scroll ranges 0..3, and with 5 or fewer the event passes on to the base screen.
     */
    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        if (this.activeTab == Tab.BASIC) {
            List<SoundManifestEntry> suggestions = filteredSoundEntries();
            int maxScroll = Math.max(0, suggestions.size() - SOUND_LIST_ROWS);
            if (maxScroll > 0) {
                this.soundListScroll = clampInt(this.soundListScroll + (delta > 0.0 ? -1 : 1), 0, maxScroll);
                return true;
            }
        }
        if (this.activeTab == Tab.SCENARIO) {
            List<ScenarioQueue.Step> list = activeScenarioList();
            int maxScroll = Math.max(0, list.size() - SCENARIO_ROWS);
            if (maxScroll > 0) {
                this.scenarioListScroll = clampInt(this.scenarioListScroll + (delta > 0.0 ? -1 : 1), 0, maxScroll);
                return true;
            }
        }
        if (this.activeTab == Tab.HELP) {
            int maxScroll = Math.max(0, helpLines().size() - HELP_ROWS);
            if (maxScroll > 0) {
                this.helpScroll = clampInt(this.helpScroll + (delta > 0.0 ? -1 : 1), 0, maxScroll);
                return true;
            }
        }
        return super.func_231043_a_(mouseX, mouseY, delta);
    }

    /**
     * Closing sends the current configuration once more, so typed edits never sent, including
     * scenario changes, still reach the server. It then turns off the setting switched on during
     * the build.
     */
    @Override
    public void func_231164_f_() {
        saveAndSend(false, false);
        this.field_230706_i_.field_195559_v.func_197967_a(false);
        super.func_231164_f_();
    }

    /**
     * Draws five layered rectangles: the whole panel, an inset main area, a header band down to y
     * + 112, the list band from y + 114 to y + 180, and the status band from y + 182 to 36 px
     * above the bottom. The list and status text from render is placed inside these bands.
     */
    @Override
    protected void func_230450_a_(MatrixStack matrixStack, float partialTicks, int mouseX, int mouseY) {
        func_238467_a_(matrixStack, this.field_147003_i, this.field_147009_r, this.field_147003_i + this.field_146999_f, this.field_147009_r + this.field_147000_g, COLOR_BG_OUTER);
        func_238467_a_(matrixStack, this.field_147003_i + 6, this.field_147009_r + 28, this.field_147003_i + this.field_146999_f - 6, this.field_147009_r + this.field_147000_g - 8, COLOR_BG_MAIN);
        func_238467_a_(matrixStack, this.field_147003_i + 8, this.field_147009_r + 30, this.field_147003_i + this.field_146999_f - 8, this.field_147009_r + 112, COLOR_BG_HEADER);
        func_238467_a_(matrixStack, this.field_147003_i + 8, this.field_147009_r + 114, this.field_147003_i + this.field_146999_f - 8, this.field_147009_r + 180, 0x66313B52);
        func_238467_a_(matrixStack, this.field_147003_i + 8, this.field_147009_r + 182, this.field_147003_i + this.field_146999_f - 8, this.field_147009_r + this.field_147000_g - 36, COLOR_BG_STATUS);
    }

    /**
     * Flushes the fields into the model on every frame, so the sound status, transfer line and
     * mode line reflect what is typed right now. An empty sound id is shown as MISSING without
     * asking the cache. The status lines are drawn 12 px apart, starting at y + 186.
     */
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(matrixStack);
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);

        applyFromFields();
        String soundId = this.localSettings.soundId.trim();
        ClientSoundCache.Status status = soundId.isEmpty() ? ClientSoundCache.Status.MISSING : ClientSoundCache.get().status(soundId);
        boolean playingNow = this.field_147002_h.getTile() != null && this.field_147002_h.getTile().isPlaying();

        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Sound Player v1.1"), this.field_147003_i + 10, this.field_147009_r + 32, COLOR_TEXT_TITLE);
        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Вкладка: " + tabRu(this.activeTab)), this.field_147003_i + 130, this.field_147009_r + 32, COLOR_TEXT_SUB);
        drawTabHint(matrixStack);

        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Статус звука: " + statusRu(status)), this.field_147003_i + 10, this.field_147009_r + 186, colorForStatus(status));
        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Режим: " + modeRu(this.localSettings.activationMode) + " | " + (playingNow ? "Играет" : "Ждёт триггер")), this.field_147003_i + 10, this.field_147009_r + 198, playingNow ? COLOR_OK : COLOR_IDLE);

        // While a transfer for the typed id is in progress, its percentage and byte counts replace
        // the format line at the same position.
        ClientTransferManager.TransferProgress progress = ClientTransferManager.get().progressBySoundId(soundId);
        if (progress != null) {
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Передача: " + progress.percent + "% " + progress.receivedBytes + "/" + progress.expectedBytes), this.field_147003_i + 10, this.field_147009_r + 210, COLOR_WARN);
        } else {
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Формат: только .ogg (v1)"), this.field_147003_i + 10, this.field_147009_r + 210, COLOR_WARN);
        }
        // Once the hold set by sendLiveApply has passed, the live-apply text follows the tile's
        // playing state on each frame.
        if (System.currentTimeMillis() > this.liveApplyStateUntilMs) {
            this.liveApplyText = playingNow ? "Применено сразу" : "Не играет";
        }
        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Live-применение: " + this.liveApplyText), this.field_147003_i + 10, this.field_147009_r + 222, COLOR_IDLE);

        if (this.activeTab == Tab.BASIC) {
            drawSoundSuggestions(matrixStack);
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Фильтр списка"), this.field_147003_i + 10, this.field_147009_r + 117, COLOR_TEXT_SUB);
        } else if (this.activeTab == Tab.SCENARIO) {
            drawScenarioList(matrixStack);
        } else if (this.activeTab == Tab.HELP) {
            drawHelp(matrixStack);
        }

        // Uses the same condition as updateWizardVisibility, so the overlay text appears exactly
        // when the three wizard buttons do.
        if (!this.wizardCompleted && this.activeTab == Tab.BASIC) {
            drawWizardOverlay(matrixStack);
        }

        // Tooltips are drawn after the tab content so they appear on top of it.
        drawContextTooltips(matrixStack, mouseX, mouseY);

        this.func_230459_a_(matrixStack, mouseX, mouseY);
    }

    /**
     * The overlay band runs from y + 58 to y + 78 across almost the full width, just above the
     * wizard buttons at y + 82.
     */
    private void drawWizardOverlay(MatrixStack matrixStack) {
        int x1 = this.field_147003_i + 10;
        int y1 = this.field_147009_r + 58;
        int x2 = this.field_147003_i + this.field_146999_f - 18;
        int y2 = this.field_147009_r + 78;
        func_238467_a_(matrixStack, x1, y1, x2, y2, 0xDD0F1420);
        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Первичная настройка: выберите режим блока."), x1 + 6, y1 + 6, COLOR_TEXT_TITLE);
    }

    /**
     * Numeric fields whose Enter press triggers a live apply. Identity comparison is enough
     * because these are the same instances stored in the screen's fields.
     */
    private boolean isLiveNumericField(TextFieldWidget field) {
        return field == this.volumeField || field == this.pitchField || field == this.radiusField
            || field == this.reverbStrengthField || field == this.occlusionStrengthField
            || field == this.fadeInField || field == this.fadeOutField;
    }

    /**
     * Draws up to five filtered entries from the scroll offset and highlights the selected index.
     * Each id is cut to 22 characters by trimRow, and its cache status is drawn at x + 156 in the
     * status colour. A scrollbar is added only when there are more than five entries.
     */
    private void drawSoundSuggestions(MatrixStack matrixStack) {
        List<SoundManifestEntry> suggestions = filteredSoundEntries();
        int x = this.field_147003_i + 10;
        int y = this.field_147009_r + 128;
        if (suggestions.isEmpty()) {
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Нет совпадений. Введите часть soundId."), x, y, COLOR_IDLE);
            return;
        }
        int shown = Math.min(SOUND_LIST_ROWS, Math.max(0, suggestions.size() - this.soundListScroll));
        for (int i = 0; i < shown; i++) {
            int idx = this.soundListScroll + i;
            SoundManifestEntry e = suggestions.get(idx);
            int rowY = y + i * LIST_ROW_HEIGHT;
            if (idx == this.selectedSoundListIndex) {
                func_238467_a_(matrixStack, x - 1, rowY - 1, x + 228, rowY + LIST_ROW_HEIGHT - 1, 0x552F4768);
            }
            String name = trimRow(e.soundId, 22);
            ClientSoundCache.Status rowStatus = ClientSoundCache.get().status(e.soundId);
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent(name), x + 1, rowY, idx == this.selectedSoundListIndex ? 0xB4F0FF : 0xC8C8C8);
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent(statusRu(rowStatus)), x + 156, rowY, colorForStatus(rowStatus));
        }
        if (suggestions.size() > SOUND_LIST_ROWS) {
            drawSimpleScrollbar(matrixStack, this.field_147003_i + 238, y, LIST_ROW_HEIGHT * SOUND_LIST_ROWS, this.soundListScroll, suggestions.size(), SOUND_LIST_ROWS);
        }
    }

    /**
     * Filters the client cache's entries by a case-insensitive substring match on soundId; an
     * empty query keeps every entry in cache order. Each call also repairs the list state: a
     * changed query resets scroll and selection, a selection past the end moves to the last entry,
     * and scroll is clamped to the new size. Example: with the same query and the cache shrinking
     * from 12 to 3 entries, selection 7 becomes 2 and scroll 4 becomes 0.
     */
    private List<SoundManifestEntry> filteredSoundEntries() {
        String query = this.searchField != null ? this.searchField.func_146179_b().trim().toLowerCase() : "";
        if (!query.equals(this.lastSoundFilterQuery)) {
            SoundDebug.log(SoundDebug.Level.L2, "GUI", "LIST", "filterChanged query='{}'", query);
            this.lastSoundFilterQuery = query;
            this.soundListScroll = 0;
            this.selectedSoundListIndex = -1;
        }
        List<SoundManifestEntry> all = ClientSoundCache.get().entries();
        List<SoundManifestEntry> out = new ArrayList<>();
        for (SoundManifestEntry e : all) {
            if (!query.isEmpty() && !e.soundId.toLowerCase().contains(query)) {
                continue;
            }
            out.add(e);
        }
        if (this.selectedSoundListIndex >= out.size()) {
            this.selectedSoundListIndex = out.isEmpty() ? -1 : out.size() - 1;
        }
        this.soundListScroll = clampInt(this.soundListScroll, 0, Math.max(0, out.size() - SOUND_LIST_ROWS));
        return out;
    }

    /**
     * Each row shows a marker, the 1-based position, the sound id and the delay; a selected third
     * step with a 20-tick delay reads '> 3) rain +20t'. Rows are trimmed by trimRow to 42
     * characters, and the step count is drawn in the list header at y + 116.
     */
    private void drawScenarioList(MatrixStack matrixStack) {
        int x = this.field_147003_i + 10;
        int y = this.field_147009_r + 128;
        List<ScenarioQueue.Step> list = activeScenarioList();
        int shown = Math.min(SCENARIO_ROWS, Math.max(0, list.size() - this.scenarioListScroll));
        if (list.isEmpty()) {
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Шагов нет. Добавьте шаг выше."), x, y, COLOR_IDLE);
        }
        for (int i = 0; i < shown; i++) {
            int idx = this.scenarioListScroll + i;
            ScenarioQueue.Step s = list.get(idx);
            String prefix = idx == this.selectedScenarioIndex ? "> " : "  ";
            String row = prefix + (idx + 1) + ") " + s.soundId + " +" + s.delayTicks + "t";
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent(trimRow(row, 42)), x, y + i * LIST_ROW_HEIGHT, idx == this.selectedScenarioIndex ? 0xB4F0FF : 0xC8C8C8);
        }
        if (list.size() > SCENARIO_ROWS) {
            drawSimpleScrollbar(matrixStack, this.field_147003_i + 238, y, LIST_ROW_HEIGHT * SCENARIO_ROWS, this.scenarioListScroll, list.size(), SCENARIO_ROWS);
        }
        this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Шагов: " + list.size()), this.field_147003_i + 170, this.field_147009_r + 116, 0xC8C8C8);
    }

    /**
     * Help lines use the same row height and scroll rules as the other lists. Only the line at
     * index 0 gets the title colour, so after scrolling by one, every visible line uses the sub
     * colour.
     */
    private void drawHelp(MatrixStack matrixStack) {
        int x = this.field_147003_i + 12;
        int y = this.field_147009_r + 118;
        List<String> lines = helpLines();
        int shown = Math.min(HELP_ROWS, Math.max(0, lines.size() - this.helpScroll));
        for (int i = 0; i < shown; i++) {
            int idx = this.helpScroll + i;
            int color = idx == 0 ? COLOR_TEXT_TITLE : COLOR_TEXT_SUB;
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent(lines.get(idx)), x, y + i * LIST_ROW_HEIGHT, color);
        }
        if (lines.size() > HELP_ROWS) {
            drawSimpleScrollbar(matrixStack, this.field_147003_i + 238, y, LIST_ROW_HEIGHT * HELP_ROWS, this.helpScroll, lines.size(), HELP_ROWS);
        }
    }

    /**
     * Fixed help text, rebuilt on each call. Its size of seven lines sets the help scroll range in
     * both the wheel handler and drawHelp.
     */
    private List<String> helpLines() {
        List<String> lines = new ArrayList<>();
        lines.add("Как это работает:");
        lines.add("- Основа: soundId, громкость, высота, радиус.");
        lines.add("- Эффекты: 3D/окклюзия/реверб/кроссфейд live.");
        lines.add("- Триггер: клик/редстоун/авто/таймер + Пуск/Стоп.");
        lines.add("- Зона: форма, вход/выход, приоритет, X/Y/Z источника.");
        lines.add("- Сценарий: очередь sound -> delay -> ...");
        lines.add("- Копия/Вставка: перенос конфигурации между блоками.");
        return lines;
    }

    /**
     * The wizard hint takes priority on the basic tab while the wizard is open. Otherwise BASIC
     * falls to the default branch and draws nothing here, leaving the list-filter label that
     * render draws at almost the same spot.
     */
    private void drawTabHint(MatrixStack matrixStack) {
        int x = this.field_147003_i + 10;
        int y = this.field_147009_r + 116;
        if (!this.wizardCompleted && this.activeTab == Tab.BASIC) {
            this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Сначала выберите режим блока кнопками выше."), x, y, COLOR_TEXT_SUB);
            return;
        }
        switch (this.activeTab) {
            case EFFECTS:
                this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Эффекты применяются сразу во время воспроизведения."), x, y, COLOR_TEXT_SUB);
                break;
            case TRIGGER:
                this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("EDGE: старт по фронту. HOLD: играет пока есть сигнал."), x, y, COLOR_TEXT_SUB);
                break;
            case ZONE:
                this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("При включенных коорд. зоны звук идёт из X/Y/Z."), x, y, COLOR_TEXT_SUB);
                break;
            case SCENARIO:
                this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Выберите источник/зону и редактируйте очередь шагов."), x, y, COLOR_TEXT_SUB);
                break;
            case HELP:
                this.field_230712_o_.func_243248_b(matrixStack, new StringTextComponent("Короткая справка по всем вкладкам и кнопкам."), x, y, COLOR_TEXT_SUB);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a 4 px track and a thumb whose height is proportional to window/total, with an 8 px
     * minimum, placed by scroll/maxScroll over the free track length. Example: h 50, total 12 and
     * window 5 give a 20 px thumb and maxScroll 7, so scroll 7 puts the thumb at y + 30 to y + 50.
     * maxScroll is kept at least 1 so the division never uses zero.
     */
    private void drawSimpleScrollbar(MatrixStack ms, int x, int y, int h, int scroll, int total, int window) {
        func_238467_a_(ms, x, y, x + 4, y + h, 0x55242B3A);
        int thumb = Math.max(8, (int) ((window / (double) total) * h));
        int maxScroll = Math.max(1, total - window);
        int thumbY = y + (int) ((scroll / (double) maxScroll) * Math.max(0, h - thumb));
        func_238467_a_(ms, x, thumbY, x + 4, thumbY + thumb, 0x99A8D0FF);
    }

    /**
     * UNSUPPORTED, and any other status not listed here, falls to the idle colour.
     */
    private int colorForStatus(ClientSoundCache.Status status) {
        switch (status) {
            case AVAILABLE:
                return COLOR_OK;
            case TRANSFERRING:
                return COLOR_WARN;
            case ERROR:
            case MISSING:
                return COLOR_ERR;
            default:
                return COLOR_IDLE;
        }
    }

    /**
     * At most one tooltip is shown, for the first button in this order that is under the pointer.
     */
    private void drawContextTooltips(MatrixStack matrixStack, int mouseX, int mouseY) {
        if (this.attenuationButton != null && this.attenuationButton.func_231047_b_(mouseX, mouseY)) {
            this.func_238652_a_(matrixStack, new StringTextComponent("Тип затухания громкости по расстоянию"), mouseX, mouseY);
        } else if (this.use3dButton != null && this.use3dButton.func_231047_b_(mouseX, mouseY)) {
            this.func_238652_a_(matrixStack, new StringTextComponent("3D-позиционирование источника в мире"), mouseX, mouseY);
        } else if (this.occlusionButton != null && this.occlusionButton.func_231047_b_(mouseX, mouseY)) {
            this.func_238652_a_(matrixStack, new StringTextComponent("Окклюзия: приглушение звука через блоки"), mouseX, mouseY);
        } else if (this.reverbButton != null && this.reverbButton.func_231047_b_(mouseX, mouseY)) {
            this.func_238652_a_(matrixStack, new StringTextComponent("Реверберация: добавляет эхо помещения"), mouseX, mouseY);
        } else if (this.playNowButton != null && this.playNowButton.func_231047_b_(mouseX, mouseY)) {
            this.func_238652_a_(matrixStack, new StringTextComponent("Запустить звук с текущими настройками"), mouseX, mouseY);
        } else if (this.stopNowButton != null && this.stopNowButton.func_231047_b_(mouseX, mouseY)) {
            this.func_238652_a_(matrixStack, new StringTextComponent("Остановить текущий звук этого блока"), mouseX, mouseY);
        }
    }

    /**
     * Scrolls the smallest amount that brings idx into the five-row window. With scroll 0, idx 7
     * sets scroll to 3 so rows 3..7 are shown; idx 1 with scroll 4 sets scroll to 1. A negative
     * index leaves the scroll alone.
     */
    private void ensureSoundVisible(int idx) {
        if (idx < 0) {
            return;
        }
        if (idx < this.soundListScroll) {
            this.soundListScroll = idx;
        } else if (idx >= this.soundListScroll + SOUND_LIST_ROWS) {
            this.soundListScroll = idx - SOUND_LIST_ROWS + 1;
        }
    }

    /**
     * Same rule for the scenario list, used after a step is added or removed.
     */
    private void ensureScenarioVisible(int idx) {
        if (idx < 0) {
            return;
        }
        if (idx < this.scenarioListScroll) {
            this.scenarioListScroll = idx;
        } else if (idx >= this.scenarioListScroll + SCENARIO_ROWS) {
            this.scenarioListScroll = idx - SCENARIO_ROWS + 1;
        }
    }

    /**
     * Builds a new list on every call, in the fixed order basic, effects, trigger, zone, scenario.
     * This is the priority order for key and character dispatch.
     */
    private List<TextFieldWidget> allFields() {
        List<TextFieldWidget> all = new ArrayList<>();
        all.addAll(this.basicFields);
        all.addAll(this.effectsFields);
        all.addAll(this.triggerFields);
        all.addAll(this.zoneFields);
        all.addAll(this.scenarioFields);
        return all;
    }

    /**
     * Advances to the next constant by ordinal and wraps from the last back to the first; the same
     * pattern serves attenuation and policy below.
     */
    private ActivationMode cycleActivation(ActivationMode current) {
        ActivationMode[] all = ActivationMode.values();
        return all[(current.ordinal() + 1) % all.length];
    }

    /**
     * A two-way toggle: EDGE becomes HOLD, and any other value becomes EDGE.
     */
    private RedstoneMode cycleRedstone(RedstoneMode current) {
        return current == RedstoneMode.EDGE ? RedstoneMode.HOLD : RedstoneMode.EDGE;
    }

    private AttenuationMode cycleAttenuation(AttenuationMode current) {
        AttenuationMode[] all = AttenuationMode.values();
        return all[(current.ordinal() + 1) % all.length];
    }

    /**
     * Linear search by equals on each array entry, so a null or unknown category returns the first
     * entry instead of failing.
     */
    private String cycleCategory(String current) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i].equals(current)) {
                return CATEGORIES[(i + 1) % CATEGORIES.length];
            }
        }
        return CATEGORIES[0];
    }

    private ZoneIntersectionPolicy cyclePolicy(ZoneIntersectionPolicy current) {
        ZoneIntersectionPolicy[] all = ZoneIntersectionPolicy.values();
        return all[(current.ordinal() + 1) % all.length];
    }

    /**
     * valueOf needs the exact constant name; any other string, or any exception, yields SPHERE.
     */
    private ZoneShape parseZoneShape(String raw) {
        try {
            return ZoneShape.valueOf(raw);
        } catch (Exception ignored) {
            return ZoneShape.SPHERE;
        }
    }

    /**
     * Same fallback pattern, defaulting to HIGHEST_PRIORITY.
     */
    private ZoneIntersectionPolicy parseZonePolicy(String raw) {
        try {
            return ZoneIntersectionPolicy.valueOf(raw);
        } catch (Exception ignored) {
            return ZoneIntersectionPolicy.HIGHEST_PRIORITY;
        }
    }

    /**
     * Shared label format for every on/off button, so labels rebuilt in refreshControlsFromModel
     * match the ones set in the click handlers.
     */
    private StringTextComponent boolLabel(String key, boolean value) {
        return new StringTextComponent(key + ": " + (value ? "ВКЛ" : "ВЫКЛ"));
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, which Float.parseFloat reads back. digits
     * sets the rounding: 1.234 with 2 gives 1.23.
     */
    private String floatText(float value, int digits) {
        return String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    /**
     * Trims the text, then returns the fallback on any exception, including a null text. Callers
     * pass the model's current value as the fallback, so bad input leaves the model unchanged.
     */
    private float parseFloat(String raw, float fallback) {
        try {
            return Float.parseFloat(raw.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Only whole numbers parse; '1.5' or 'abc' return the fallback.
     */
    private int parseInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Bounds are inclusive: with 0.05..4.0, pitch 0 becomes 0.05 and pitch 5 becomes 4.0.
     */
    private float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Keeps maxChars - 1 characters and appends three dots, so a cut text is maxChars + 2 long. A
     * 30-character id with 22 becomes 21 characters plus '...'.
     */
    private String trimRow(String text, int maxChars) {
        if (text.length() <= maxChars) {
            return text;
        }
        return text.substring(0, Math.max(0, maxChars - 1)) + "...";
    }

    /**
     * Display names for the tab header; a constant without a case falls back to its enum name.
     */
    private String tabRu(Tab tab) {
        switch (tab) {
            case BASIC:
                return "Основа";
            case EFFECTS:
                return "Эффекты";
            case TRIGGER:
                return "Триггер";
            case ZONE:
                return "Зона";
            case SCENARIO:
                return "Сценарий";
            case HELP:
                return "Помощь";
            default:
                return tab.name();
        }
    }

    /**
     * Any value other than HOLD is labelled EDGE, matching cycleRedstone.
     */
    private String redstoneRu(RedstoneMode mode) {
        return mode == RedstoneMode.HOLD ? "HOLD" : "EDGE";
    }

    /**
     * An unknown category string is shown unchanged.
     */
    private String categoryRu(String category) {
        if (SoundCategoryEx.MUSIC.equals(category)) {
            return "музыка";
        }
        if (SoundCategoryEx.AMBIENT.equals(category)) {
            return "фон";
        }
        if (SoundCategoryEx.EFFECT.equals(category)) {
            return "эффект";
        }
        if (SoundCategoryEx.VOICE.equals(category)) {
            return "голос";
        }
        return category;
    }

    /**
     * Constants not listed here show their enum name.
     */
    private String attenuationRu(AttenuationMode mode) {
        switch (mode) {
            case NONE:
                return "нет";
            case LINEAR:
                return "линейн.";
            case EXPONENTIAL:
                return "экспон.";
            case LOGARITHMIC:
                return "логар.";
            default:
                return mode.name();
        }
    }

    private String modeRu(ActivationMode mode) {
        switch (mode) {
            case CLICK:
                return "Клик";
            case REDSTONE:
                return "Редстоун";
            case AUTO:
                return "Авто";
            case TIMER:
                return "Таймер";
            default:
                return mode.name();
        }
    }

    /**
     * Anything other than BOX is labelled as a sphere, matching the two-way toggle.
     */
    private String shapeRu(ZoneShape shape) {
        return shape == ZoneShape.BOX ? "Куб" : "Сфера";
    }

    private String policyRu(ZoneIntersectionPolicy policy) {
        switch (policy) {
            case HIGHEST_PRIORITY:
                return "Приоритет";
            case BLEND:
                return "Смешивание";
            case QUEUE:
                return "Очередь";
            default:
                return policy.name();
        }
    }

    /**
     * Labels the five statuses named in this screen; any other constant shows its enum name.
     */
    private String statusRu(ClientSoundCache.Status status) {
        switch (status) {
            case AVAILABLE:
                return "Доступен";
            case TRANSFERRING:
                return "Передача";
            case ERROR:
                return "Ошибка";
            case MISSING:
                return "Отсутствует";
            case UNSUPPORTED:
                return "Не поддерж.";
            default:
                return status.name();
        }
    }
}
