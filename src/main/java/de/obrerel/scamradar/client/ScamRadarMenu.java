/*
 * Builds a two-column settings screen for the mod's shared ModConfig instance. The left column
 * toggles what is shown overhead and in chat. The right column holds the command alias, the
 * auto-mute switches and two mute thresholds. Each cycle button writes its field and calls
 * ModConfig.save at once, while the three text boxes are only read back in onClose. The
 * smart/manual mode toggle enables or disables the threshold inputs through updateInputsState, and
 * render recomputes the same layout numbers as init to place labels beside those inputs.
 */
package de.obrerel.scamradar.client;

import de.obrerel.scamradar.config.ModConfig;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScamRadarMenu extends Screen {
    /**
     * Screen to return to on close; when null the bottom button is labelled close instead of done,
     * and closing leaves no screen open.
     */
    private final Screen parent;
    /**
     * Kept as fields because onClose reads their text and updateInputsState toggles the two
     * threshold boxes; they stay null until init creates them.
     */
    private EditBox inputReports, inputProb, inputCommandAlias;

    public ScamRadarMenu(Screen parent) {
        super(Component.translatable("menu.scamradar.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        try {
            var config = ModConfig.getInstance();
            int centerX = this.width / 2;

            // startY and gapY are repeated in render, so changing them here alone moves the
            // widgets away from the labels render draws for them.
            int startY = 50;
            int gapY = 24;

            // --- LEFT COLUMN: DISPLAY SETTINGS ---
            int col1 = centerX - 160;
            int y = startY;

            // Overhead
            this.addRenderableWidget(CycleButton.onOffBuilder(config.overheadEnabled)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.overhead.global"), (b, v) -> {
                        config.overheadEnabled = v;
                        ModConfig.save();
                    }));
            y += gapY;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.overheadShowSymbol)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.overhead.symbol"), (b, v) -> {
                        config.overheadShowSymbol = v;
                        ModConfig.save();
                    }));
            y += gapY;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.overheadShowProb)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.overhead.percent"), (b, v) -> {
                        config.overheadShowProb = v;
                        ModConfig.save();
                    }));
            y += gapY;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.overheadShowReports24h)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.overhead.reports"), (b, v) -> {
                        config.overheadShowReports24h = v;
                        ModConfig.save();
                    }));

            // Chat
            y += gapY + 10;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.chatEnabled)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.chat.global"), (b, v) -> {
                        config.chatEnabled = v;
                        ModConfig.save();
                    }));
            y += gapY;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.chatShowSymbol)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.chat.symbol"), (b, v) -> {
                        config.chatShowSymbol = v;
                        ModConfig.save();
                    }));
            y += gapY;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.chatShowProb)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.chat.percent"), (b, v) -> {
                        config.chatShowProb = v;
                        ModConfig.save();
                    }));
            y += gapY;
            this.addRenderableWidget(CycleButton.onOffBuilder(config.chatShowReports24h)
                    .create(col1, y, 150, 20, Component.translatable("menu.scamradar.chat.reports"), (b, v) -> {
                        config.chatShowReports24h = v;
                        ModConfig.save();
                    }));

            // --- RIGHT COLUMN: PROTECTION SETTINGS ---
            int col2 = centerX + 10;
            y = startY; // Same height as Col 1

            // 0. COMMAND ALIAS (top of Right Column)
            this.inputCommandAlias = new EditBox(this.font, col2 + 70, y, 80, 20, Component.literal("Command Alias"));
            this.inputCommandAlias.setValue(config.menuCommandAlias);
            // The filter rejects any edit that would leave a character other than letters, digits
            // or underscore, so the box holds either an empty string or a value that onClose's own
            // pattern check accepts.
            this.inputCommandAlias.setFilter(s -> s.matches("[a-zA-Z0-9_]*"));
            this.addRenderableWidget(this.inputCommandAlias);
            // The extra 10 pixels set the alias row apart from the toggles; render's inputBaseY
            // adds the same 10.
            y += gapY + 10;

            // 1. AutoMute
            this.addRenderableWidget(CycleButton.onOffBuilder(config.actMuteChat)
                    .create(col2, y, 150, 20, Component.translatable("menu.scamradar.automute"), (b, v) -> {
                        config.actMuteChat = v;
                        ModConfig.save();
                    }));

            y += gapY;

            // 2. Zeitbasis
            this.addRenderableWidget(CycleButton.builder(v -> {
                if ((int) v == 1) return Component.translatable("menu.scamradar.basis.24h");
                return Component.translatable("menu.scamradar.basis.3d");
            }).withValues(Arrays.asList(1, 2))
                    .withInitialValue(config.reportBase == 0 ? 2 : config.reportBase)
                    .create(col2, y, 150, 20, Component.translatable("menu.scamradar.basis"), (b, v) -> {
                        // The field is written only here, so a stored reportBase of 0 is shown as
                        // 2 but stays 0 in the config until the button is cycled.
                        config.reportBase = (int) v;
                        ModConfig.save();
                    }));

            y += gapY;

            // 3. Modus
            this.addRenderableWidget(CycleButton.booleanBuilder(
                            Component.translatable("menu.scamradar.mode.smart"),
                            Component.translatable("menu.scamradar.mode.manual")
                    )
                    .withInitialValue(config.useSmartMute)
                    .create(col2, y, 150, 20, Component.translatable("menu.scamradar.mode"), (button, isSmart) -> {
                        config.useSmartMute = isSmart;
                        // Switching mode enables or disables the threshold boxes at once; render
                        // reads useSmartMute each frame, so the label colour follows on the next
                        // frame.
                        updateInputsState(isSmart);
                        ModConfig.save();
                    }));

            y += gapY;

            // 4. Inputs
            this.inputReports = new EditBox(this.font, col2 + 90, y, 60, 20, Component.translatable("menu.scamradar.input.reports"));
            this.inputReports.setValue(String.valueOf(config.muteThresholdReports));
            // Only digits are allowed, at most nine, so the value always fits an int when parsed
            // in onClose.
            this.inputReports.setFilter(s -> s.matches("[0-9]*"));
            this.inputReports.setMaxLength(9);
            this.addRenderableWidget(this.inputReports);
            y += gapY;

            this.inputProb = new EditBox(this.font, col2 + 90, y, 60, 20, Component.translatable("menu.scamradar.input.percent"));
            // Digits only and at most three characters, so the box holds 0 to 999; onClose clamps
            // anything above 100.
            this.inputProb.setValue(String.valueOf(config.muteThresholdProb));
            this.inputProb.setFilter(s -> s.matches("[0-9]*"));
            this.inputProb.setMaxLength(3);
            this.addRenderableWidget(this.inputProb);

            // Needed because the mode callback runs only on a click, so the boxes must start in
            // the state that matches the stored mode.
            updateInputsState(config.useSmartMute);

            // BUTTONS
            // Beschriftung hängt davon ab, ob ein Eltern-Screen existiert
            Component btnText = (parent != null) ? Component.translatable("menu.scamradar.done") : Component.translatable("menu.scamradar.close");

            // Routes through onClose so the text boxes are committed; pressing Escape on a Screen
            // also ends in onClose.
            this.addRenderableWidget(Button.builder(btnText, b -> onClose()).bounds(centerX - 100, this.height - 40, 200, 20).build());

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Disables both threshold boxes in smart mode and enables them in manual mode; the null checks
     * cover calls before init has created them, for example if init stopped early on an exception.
     */
    private void updateInputsState(boolean isSmart) {
        if (inputReports != null) {
            this.inputReports.setEditable(!isSmart);
            this.inputReports.active = !isSmart;
        }
        if (inputProb != null) {
            this.inputProb.setEditable(!isSmart);
            this.inputProb.active = !isSmart;
        }
    }

    // Helper für Labels links vom Feld
    private void drawSafeLeftString(GuiGraphics gfx, Component text, int x, int y, int color) {
        // Labels start at col2 while the threshold boxes start at col2 + 90 and the alias box at
        // col2 + 70, so a label wider than that gap runs under its box.
        int width = this.font.width(text);
        // Zentriert um x + Breite/2, der Text beginnt also linksbündig bei x
        gfx.drawCenteredString(this.font, text, x + width/2, y, color);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent black drawn before super.render so the widgets appear on top of it.
        guiGraphics.fill(0, 0, this.width, this.height, 0xCC000000);
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.drawCenteredString(this.font, Component.translatable("menu.scamradar.title").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), this.width / 2, 15, 0xFFFFFFFF);

        // Spaltenüberschriften
        guiGraphics.drawCenteredString(this.font, Component.translatable("menu.scamradar.header.display").withStyle(ChatFormatting.GRAY), this.width / 2 - 85, 35, 0xFFFFFFFF);
        // Both header centres match the columns: col1 spans centerX - 160 to centerX - 10 and col2
        // spans centerX + 10 to centerX + 160, so ±85 is the middle of each 150-pixel column.
        guiGraphics.drawCenteredString(this.font, Component.translatable("menu.scamradar.header.protection").withStyle(ChatFormatting.GRAY), this.width / 2 + 85, 35, 0xFFFFFFFF);

        // Copies of init's layout values; they must stay in step with it.
        int centerX = this.width / 2;
        int col2 = centerX + 10;
        int startY = 50;
        int gapY = 24;

        // 0. Command Alias Label (Ganz oben rechts)
        int aliasY = startY;
        // The offset of 6 roughly centres the text vertically against the 20-pixel-high alias box.
        drawSafeLeftString(guiGraphics, Component.literal("Menü Befehl: /"), col2, aliasY + 6, 0xFFFFFFFF);

        // startY + 34 (Alias) + 24 (Automute) + 24 (Base) + 24 (Mode)
        int inputBaseY = startY + (gapY * 4) + 10;

        // inputBaseY resolves to 50 + 96 + 10 = 156, the same y that init reaches for the reports
        // box (50, then +34 alias, +24 auto-mute, +24 basis, +24 mode); the probability row
        // follows at 180.
        var config = ModConfig.getInstance();
        // Grey labels in smart mode match the disabled boxes.
        int labelColor = config.useSmartMute ? 0xFFAAAAAA : 0xFFFFFFFF;

        drawSafeLeftString(guiGraphics, Component.translatable("menu.scamradar.label.min_reports"), col2, inputBaseY + 6, labelColor);
        drawSafeLeftString(guiGraphics, Component.translatable("menu.scamradar.label.min_risk"), col2, inputBaseY + gapY + 6, labelColor);

        // Hinweis rechts
        if (!config.useSmartMute) {
            // Centred at col2 + 75, the middle of the right column, two rows below the reports
            // box, at y 156 + 48 + 5 = 209.
            guiGraphics.drawCenteredString(this.font, Component.translatable("menu.scamradar.hint.manual").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), col2 + 75, inputBaseY + gapY * 2 + 5, 0xFFAAAAAA);
        }

        // Tooltip
        if (inputCommandAlias != null && inputCommandAlias.isHovered()) {
            // Shown while the pointer is over the alias box, whatever row the mouse entered from.
            guiGraphics.renderTooltip(this.font, Component.literal("Benötigt Neustart!"), mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        var config = ModConfig.getInstance();
        try {
            // An empty field keeps the stored value. Both fields are capped in length, so their
            // numbers fit an int.
            if(this.inputReports != null && !this.inputReports.getValue().isEmpty()) config.muteThresholdReports = Integer.parseInt(this.inputReports.getValue());
            // The probability is clamped only from above: typing 250 stores 100, and negative
            // values cannot be typed at all.
            if(this.inputProb != null && !this.inputProb.getValue().isEmpty()) {
                int val = Integer.parseInt(this.inputProb.getValue());
                if(val > 100) val = 100;
                config.muteThresholdProb = val;
            }

            // Save Alias
            if (this.inputCommandAlias != null) {
                // An empty alias resets to radarmenu; a non-empty value failing the pattern would
                // leave the stored alias unchanged.
                String val = this.inputCommandAlias.getValue().trim();
                if (!val.isEmpty() && val.matches("[a-zA-Z0-9_]+")) {
                    config.menuCommandAlias = val;
                } else if (val.isEmpty()) {
                    config.menuCommandAlias = "radarmenu";
                }
            }
        } catch (NumberFormatException ignored) {}

        // Runs even when parsing failed, in which case every assignment after the failing one in
        // the block above is skipped.
        ModConfig.save();
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }
}
