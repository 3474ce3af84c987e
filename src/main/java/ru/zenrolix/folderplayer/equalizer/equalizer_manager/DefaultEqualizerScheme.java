/*
 * Built-in equalizer presets, each pairing a localized name resource with a fixed array of column
 * levels between -1 and 1, where 0 is the flat middle of the band range.
 * EqualizerManagerSchemasContainer turns every constant into an EqualizerScheme through toScheme
 * when no saved schemes are usable, so the declaration order here becomes the order of the default
 * list.
 */
package ru.zenrolix.folderplayer.equalizer.equalizer_manager;

import android.content.Context;

import ru.zenrolix.folderplayer.R;
import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;

/**
 * Declaration order matters: values() walks these constants in order, and with no saved index the
 * container reads 0, so normal is the scheme selected on a fresh start.
 */
public enum  DefaultEqualizerScheme {
    /**
     * Five columns where the other presets have 18; toScheme sets the column count to the device's
     * band count in every case.
     */
    normal(R.string.equalizer_default_scheme_name_normal, new float[] {0f, 0f, 0f, 0f, 0f}),
    strings(R.string.equalizer_default_scheme_name_strings, new float[] {-.3f, -.4f, -.4f, -.5f, -.5f, -.4f, -.4f, -.3f,
            -.2f, -.2f, -.2f, -.2f, -.1f, .2f, .3f, .0f,
            -.2f, -.2f}),
    soft_bass(R.string.equalizer_default_scheme_name_soft_bass, new float[] {.2f, .3f, .2f, .0f, -.7f, -.4f, -.3f, -.3f,
            .0f, .2f, .3f, .0f, -.1f, -.1f, -.1f, -.4f,
            -.5f, -.7f}),
    shimmer(R.string.equalizer_default_scheme_name_shimmer, new float[] {.0f, .0f, .0f, -.2f, -.2f, -.7f, -.5f, .0f,
            .0f, .0f, .0f, .0f, .4f, .1f, .3f, .3f,
            .4f, .0f}),
    punch(R.string.equalizer_default_scheme_name_punch, new float[] {.3f, .5f, .3f, -.1f, -.3f, -.5f, -.5f, -.3f,
            -.2f, .1f, .1f, .1f, 0f, .2f, .1f, 0.3f,
            .5f, .3f}) ,
    presence(R.string.equalizer_default_scheme_name_presence, new float[] {.0f, .0f, .0f, .0f, 0.0f, .0f, .0f, 0f,
            .0f, .3f, .5f, .4f, .3f, .2f, .0f, .0f,
            .0f, .0f}),
    premaster(R.string.equalizer_default_scheme_name_premaster, new float[] {.0f, .1f, .3f, 0f, -.3f, -.3f, .0f, 0f,
            0f, .2f, 0f, 0f, .3f, 0f, .3f, .1f,
            .3f, .2f}),
    pop(R.string.equalizer_default_scheme_name_pop, new float[] {.6f, .5f, .3f, .0f, -.2f, -.4f, -.4f, -.6f,
            -.3f, .1f, .0f, .0f, .2f, .1f, .2f, .4f,
            .5f, .6f}),
    metal(R.string.equalizer_default_scheme_name_metal, new float[] {.4f, .5f, .5f, .3f, 0f, -.1f, -.2f, -.1f,
            .0f, .1f, .1f, .1f, .1f, .0f, -.1f, -0.1f,
            -.1f, -.1f}),
    /**
     * -1f is the lowest level used; EqualizerManager.setBandValue maps it to the range minimum,
     * and with a range of {-1500, 1500} the .4f entries give -1500 + 3000 * 0.7 = 600.
     */
    loudness(R.string.equalizer_default_scheme_name_loudness, new float[] {.4f, .4f, .4f, .2f, -.2f, -.2f, -.2f, -.2f,
            -.2f, -.2f, -.2f, -.4f, -1f, -.7f, .0f, 0.3f,
            .4f, .4f}),
    home_theatre(R.string.equalizer_default_scheme_name_home_theatre, new float[] {.5f, .2f, .0f, -.2f, -.3f, -.5f, -.6f, -.6f,
            -.5f, -.2f, -.1f, .0f, -.1f, -.3f, .3f, 0.4f,
            .3f, .0f}),
    drums(R.string.equalizer_default_scheme_name_drums, new float[] {.2f, .1f, .0f, .0f, 0f, -.2f, .0f, -.2f,
            .0f, .0f, .0f, .0f, .2f, .0f, .0f, 0.3f,
            .0f, .0f}),
    dark(R.string.equalizer_default_scheme_name_dark, new float[] {-.3f, -.1f, -.1f, -.1f, -.1f,-.1f, -.1f, -.1f,
            -.1f, -.1f, -.1f, -.3f, -.4f, -.5f, -.6f, -0.7f,
            -.9f, -.9f}),
    clear(R.string.equalizer_default_scheme_name_clear, new float[] {.1f, .1f, .0f, .0f, 0f, -.3f, .0f, .0f,
            .0f, .0f, .0f, .0f, .0f, .0f, .2f, 0.2f,
            .2f, .1f}),
    classic(R.string.equalizer_default_scheme_name_classic, new float[] {.5f, .2f, .0f, -.2f, -.5f, -.6f, -.8f, -.8f,
            -.7f, -.7f, -.4f, -.3f, -.1f, .1f, .3f, 0.5f,
            .5f, .4f}),
    car(R.string.equalizer_default_scheme_name_car, new float[] {-.5f, .0f, .1f, .0f, 0f, -.4f, -.4f, -.5f,
            -.5f, -.5f, -.3f, -.2f, -.2f, .0f, .1f, 0.0f,
            -.2f, -.5f}),
    brittle(R.string.equalizer_default_scheme_name_brittle, new float[] {-.6f, -.5f, -.5f, -.4f, -.3f, -.3f, -.3f, -.2f,
            -.1f, -.1f, -.1f, -.1f, -0.0f, .1f, .2f, 0.2f,
            .1f, .0f}),
    air(R.string.equalizer_default_scheme_name_air, new float[] {.0f, .0f, 0f, .0f, 0f, .0f, .0f, .0f,
            .0f, .0f, .0f, .0f, 0.0f, 0f, .0f, 0f,
            .3f, .2f});

    /**
     * String resource id, resolved through the given Context on each toScheme call, so the name
     * follows the current locale.
     */
    private final int nameResId;
    /**
     * Per-column levels in [-1, 1]; their count need not match the device's band count.
     */
    private final float[] columnsValues;

    DefaultEqualizerScheme(int nameResId, float[] columnsValues) {
        this.nameResId = nameResId;
        this.columnsValues = columnsValues;
    }

    /**
     * Builds a scheme from this preset, with false as the first constructor argument for every
     * built-in and the name taken from the resource, then calls setColumnsCount with the band
     * count the container passes in.
     */
    public EqualizerScheme toScheme(Context context, int columnsCount) {
        EqualizerScheme res = new EqualizerScheme(false, context.getString(nameResId), columnsValues);
        res.setColumnsCount(columnsCount);
        return res;
    }

}
