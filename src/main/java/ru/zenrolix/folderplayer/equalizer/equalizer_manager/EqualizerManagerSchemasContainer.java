/*
 * Holds the list of equalizer schemes and the index of the selected one, persisting both in the
 * default SharedPreferences. The constructor loads at once, and load falls back to the
 * DefaultEqualizerScheme presets when nothing usable is stored. Every loaded, default or added
 * scheme is given the device's band count. EqualizerManager calls the mutators and then rewrites
 * the bands from getCurrentScheme, while save must be called separately to persist changes.
 */
package ru.zenrolix.folderplayer.equalizer.equalizer_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ru.zenrolix.folderplayer.equalizer.entity.EqualizerScheme;
import ru.zenrolix.folderplayer.utils.Utils;

public class EqualizerManagerSchemasContainer {
    private static final String PREFERENCES_KEY_EQUALIZER_SCHEMAS = "EQUALIZER_SCHEMAS";
    private static final String PREFERENCES_KEY_EQUALIZER_CURRENT_SCHEME = "EQUALIZER_CURRENT_SCHEME";

    /**
     * Changed in place by addScheme and removeScheme; load replaces the whole list, dropping
     * unsaved edits.
     */
    private List<EqualizerScheme> schemas;
    private int currentSchemeNum;
    /**
     * Device band count fixed at construction.
     */
    private int bandsCount;
    private SharedPreferences sp;
    private Context context;

    public EqualizerManagerSchemasContainer(Context context, int bandsCount) {
        this.context = context;
        this.bandsCount = bandsCount;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        load();
    }

    public void load() {
        //из настроек извлекается закодированное значение, которое декодируется в список схем
        schemas = EqualizerScheme.decode(sp.getString(PREFERENCES_KEY_EQUALIZER_SCHEMAS, null));
        // When decoding yields nothing usable, the presets are used, already sized to bandsCount
        // by toScheme.
        if (Utils.isBlank(schemas)) {
            schemas = getDefaultSchemas(context, bandsCount);
        } else {
            for (EqualizerScheme scheme : schemas) {
                scheme.setColumnsCount(bandsCount);
            }
        }

        // A stale saved index is clamped: 20 with 18 schemes becomes 17, and a negative value
        // becomes 0.
        currentSchemeNum = correctCurrentSchemeNum(sp.getInt(PREFERENCES_KEY_EQUALIZER_CURRENT_SCHEME, 0));
    }

    public void save() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFERENCES_KEY_EQUALIZER_SCHEMAS, EqualizerScheme.encode(schemas));
        editor.putInt(PREFERENCES_KEY_EQUALIZER_CURRENT_SCHEME, currentSchemeNum);
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        editor.apply();
    }

    private int correctCurrentSchemeNum(int currentSchemeNum) {
        if (currentSchemeNum < 0) {
            currentSchemeNum = 0;
        } else if (currentSchemeNum >= schemas.size()) {
            currentSchemeNum = schemas.size()-1;
        }
        return currentSchemeNum;
    }

    public int getCurrentSchemeNum() {
        return currentSchemeNum;
    }

    public int getSchemasCount() {
        return schemas.size();
    }

    public EqualizerScheme getCurrentScheme() {
        // Guarded lookup: null when schemas is unset or the index falls outside it.
        return (currentSchemeNum >= 0 && schemas != null && currentSchemeNum < schemas.size()) ? schemas.get(currentSchemeNum) : null;
    }

    public void setCurrentSchemeNum(int currentSchemeNum) {
        this.currentSchemeNum = correctCurrentSchemeNum(currentSchemeNum);
    }

    public void addScheme(EqualizerScheme equaliserScheme) {
        if (equaliserScheme != null) {
            equaliserScheme.setColumnsCount(bandsCount);
            // The new scheme becomes current, at the last index.
            if (schemas.add(equaliserScheme)) {
                currentSchemeNum = schemas.size() - 1;
            }
        }
    }

    public void removeScheme(int num) {
        // Ignores out-of-range indexes and never removes the only remaining scheme.
        if (num >= 0 && num < schemas.size() && schemas.size() > 1) {
            schemas.remove(num);
            if (num <= currentSchemeNum) {
                // Removing a scheme before the current one keeps the same scheme current; removing
                // the current scheme selects the one before it; removing index 0 while it is
                // current gives -1, which is clamped back to 0.
                currentSchemeNum--;
            }
            currentSchemeNum = correctCurrentSchemeNum(currentSchemeNum);
        }
    }

    /**
     * One scheme per DefaultEqualizerScheme constant, in declaration order.
     */
    private List<EqualizerScheme> getDefaultSchemas(Context context, int bandsCount){
        List<EqualizerScheme> res = new ArrayList<>();
        for (DefaultEqualizerScheme d_scheme : DefaultEqualizerScheme.values()) {
            res.add(d_scheme.toScheme(context, bandsCount));
        }
        return res;
    }

    /**
     * Null for any index outside the list.
     */
    public EqualizerScheme getScheme(int num) {
        return (num >= 0 && num < schemas.size()) ? schemas.get(num) : null;
    }
}
