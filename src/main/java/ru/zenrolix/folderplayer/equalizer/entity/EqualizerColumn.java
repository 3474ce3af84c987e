/*
 * Mutable holder for one frequency band's lower and upper bounds in Hz; its setters accept any
 * values, with no check that min stays below max.
 */
package ru.zenrolix.folderplayer.equalizer.entity;

public class EqualizerColumn {
    private int minHz, maxHz;

    public EqualizerColumn(int minHz, int maxHz) {
        this.minHz = minHz;
        this.maxHz = maxHz;
    }

    public int getMaxHz() {
        return maxHz;
    }

    public void setMaxHz(int maxHz) {
        this.maxHz = maxHz;
    }

    public int getMinHz() {
        return minHz;
    }

    public void setMinHz(int minHz) {
        this.minHz = minHz;
    }
}
