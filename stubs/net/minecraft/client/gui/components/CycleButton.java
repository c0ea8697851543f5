// Stand-in for Minecraft's CycleButton: shows "name: value" and moves to the next value when clicked.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> builder, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.values = builder.values;
        this.valueStringifier = builder.valueStringifier;
        this.onValueChange = onValueChange;
        this.index = Math.max(0, values.indexOf(builder.initialValue));
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) { return new Builder<>(valueStringifier); }

    public static Builder<Boolean> booleanBuilder(Component on, Component off) {
        return new Builder<Boolean>(value -> value ? on : off).withValues(List.of(true, false));
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return booleanBuilder(Component.literal("ON"), Component.literal("OFF")).withInitialValue(initialValue);
    }

    public T getValue() { return values.get(index); }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Always steps forward, while Minecraft's cycle button steps back when Shift is held.
        index = (index + 1) % values.size();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    protected String describe() { return message.getString() + ": " + valueStringifier.apply(getValue()).getString(); }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        private Builder(Function<T, Component> valueStringifier) { this.valueStringifier = valueStringifier; }

        public Builder<T> withValues(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, this, onValueChange);
        }
    }
}
