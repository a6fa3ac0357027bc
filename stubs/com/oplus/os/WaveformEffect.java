// Stand-in for the vendor framework's com.oplus.os.WaveformEffect (a linear-motor vibration pattern).
package com.oplus.os;

public final class WaveformEffect {
    private final int effectType;
    private final boolean strengthSettingEnabled;

    private WaveformEffect(int effectType, boolean strengthSettingEnabled) {
        this.effectType = effectType;
        this.strengthSettingEnabled = strengthSettingEnabled;
    }

    public int getEffectType() {
        return effectType;
    }

    public boolean isStrengthSettingEnabled() {
        return strengthSettingEnabled;
    }

    public static final class Builder {
        private int effectType;
        private boolean strengthSettingEnabled = true;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public Builder setStrengthSettingEnabled(boolean enabled) {
            this.strengthSettingEnabled = enabled;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType, strengthSettingEnabled);
        }
    }
}
