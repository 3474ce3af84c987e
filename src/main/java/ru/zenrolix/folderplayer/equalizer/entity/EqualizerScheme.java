/*
 * Models one equalizer preset: an editable flag, a name and one gain per column, clamped to -1..1
 * when read. A list of schemes is stored as one string, with fields joined by ';' and schemes by
 * '#'. Names have those characters replaced so the string splits back into the same fields.
 * setColumnsCount resamples gains by linear interpolation when the band count changes.
 */
package ru.zenrolix.folderplayer.equalizer.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zenrolix.folderplayer.utils.Log;
import ru.zenrolix.folderplayer.utils.Utils;

public class EqualizerScheme {
   private static final String SCHEMAS_SEPARATOR = "#";
   private static final String PARTS_SEPARATOR = ";";
   private static final String TAG = EqualizerScheme.class.getSimpleName();
   private static final String DEFAULT_NAME = "No name";
   private boolean editable;
   private String name;
   /**
    * Gains are expected in -1..1 but are stored as given; clamping happens lazily in getColumn,
    * getColumns and encode. The field may be null until normalizeColumns runs.
    */
   private float[] columns;

   public EqualizerScheme(boolean editable, String name, float[] columns) {
      this.editable = editable;
      this.name = normalizeName(name);
      this.columns = columns;
   }

   /**
    * Clamps in place and turns null into an empty array, then returns the internal array itself,
    * so a caller's writes change this scheme.
    */
   public float[] getColumns() {
      normalizeColumns();
      return columns;
   }

   public int getColumnsCount() {
      return columns == null ? 0 : columns.length;
   }

   public void setColumns(float[] columns) {
      this.columns = columns;
   }

   /**
    * An out-of-range position gives 0 instead of throwing.
    */
   public float getColumn(int pos) {
      if (!correctPos(pos)) {
         return 0;
      } else {
         normalizeColumn(pos);
         return columns[pos];
      }
   }

   /**
    * Out-of-range writes are ignored, and the value is not clamped until it is read.
    */
   public void setColumn(int pos, float value) {
      if (correctPos(pos)) {
         columns[pos] = value;
      }
   }

   /**
    * Zero or fewer columns gives an empty array; a null or empty array gives zeros. Example with 3
    * old columns [a,b,c] resized to 5: i=1 takes newFrom 0.6, giving a+0.6(b-a); i=2 takes 1.2,
    * giving b+0.2(c-b); i=3 takes 1.8, giving b+0.8(c-b); the ends stay a and c.
    */
   public void setColumnsCount(int newColumnsCount) {
      if (newColumnsCount <= 0) {
         columns = new float[]{};
      } else if (columns == null || columns.length <= 0) {
         columns = new float[newColumnsCount];
      } else if (columns.length != newColumnsCount) {
         normalizeColumns();
         float[] res = new float[newColumnsCount];
         for (int i = 0; i < newColumnsCount; i++) {
            if (i == 0) {
               res[i] = columns[0];
            } else if (i == newColumnsCount - 1) {
               res[i] = columns[columns.length - 1];
            } else {
               // inner value: linear interpolation between the two nearest old columns
               float newFrom = (float) i * columns.length / newColumnsCount;
               int iFrom = (int) Math.floor(newFrom);
               float oldFrom = columns[iFrom];
               // The Math.min keeps the upper index in bounds when newFrom falls in the last old
               // column.
               float oldTo = columns[Math.min((int) Math.floor(newFrom + 1), columns.length - 1)];
               float c = newFrom - iFrom;     // limit factor
               res[i] = oldFrom + (oldTo - oldFrom) * c;
            }
         }
         columns = res;
      }
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = normalizeName(name);
   }

   public boolean isEditable() {
      return editable;
   }

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   private void normalizeColumns() {
      if (columns == null) {
         columns = new float[]{};
      } else {
         for (int i = 0; i < columns.length; i++) {
            normalizeColumn(i);
         }
      }
   }

   private void normalizeColumn(int pos) {
      if (columns[pos] < -1) {
         columns[pos] = -1;
      } else if (columns[pos] > 1) {
         columns[pos] = 1;
      }
   }

   private boolean correctPos(int pos) {
      return pos >= 0 && pos < columns.length;
   }

   /**
    * A blank name becomes "No name"; separator characters become '-', so "Rock;Live" is stored as
    * "Rock-Live".
    */
   private String normalizeName(String name) {
      if (Utils.isBlank(name)) {
         name = DEFAULT_NAME;
      }
      return name.replace(SCHEMAS_SEPARATOR, "-").replace(PARTS_SEPARATOR, "-");
   }

   /**
    * Produces editable;name;gain1;gain2..., for example "true;Bass;0.5;-0.25", with gains clamped
    * first.
    */
   private String encode() {
      String res = editable + PARTS_SEPARATOR + name;
      normalizeColumns();
      for (float column : columns) {
         res += PARTS_SEPARATOR + String.valueOf(column);
      }
      return res;
   }

   /**
    * Null entries are skipped, but the '#' is chosen by index, so a null first entry leaves a
    * leading '#'; decode turns the empty piece this produces into no scheme.
    */
   public static String encode(List<EqualizerScheme> schema) {
      String res = "";
      if (!Utils.isBlank(schema)) {
         for (int i = 0; i < schema.size(); i++) {
            EqualizerScheme scheme = schema.get(i);
            if (scheme != null) {
               res += (i > 0 ? SCHEMAS_SEPARATOR : "") + scheme.encode();
            }
         }
      }
      return res;
   }

   /**
    * Returns null for blank text, fewer than 3 parts or any blank part. A column that fails to
    * parse stays 0 while decoding goes on. split drops trailing empty strings, so "true;Bass;" has
    * only 2 parts and is rejected.
    */
   private static EqualizerScheme decodeScheme(String text) {
      EqualizerScheme res = null;
      String logPrefix = "Cannot decode scheme from '" + text + "': ";
      if (Utils.isBlank(text)) {
         Log.e(TAG, logPrefix + "empty");
      } else {
         Log.d(TAG, "Decoding scheme from string: '" + text + "'");
         String[] parts = text.split(PARTS_SEPARATOR);
         if (parts.length < 3) {
            Log.e(TAG, logPrefix + "parts count < 3");
         } else {
            for (int i = 0; i < parts.length; i++) {
               String part = parts[i];
               if (Utils.isBlank(part)) {
                  Log.e(TAG, logPrefix + "part " + i + " is empty");
                  return res;
               }
            }

            boolean editable;
            String name;
            int columnCount = parts.length - 2;
            float[] columns = new float[columnCount];

            // Any text other than a case-insensitive "true" makes the scheme locked.
            editable = parts[0].equalsIgnoreCase(Boolean.TRUE.toString());
            name = parts[1];
            for (int i = 0; i < columnCount; i++) {
               try {
                  columns[i] = Float.valueOf(parts[i + 2]);
               } catch (Exception e) {
                  Log.e(TAG, logPrefix + "part for column " + (i + 2) + "('" + parts[i + 2] + "') is not a number");
               }
            }

            res = new EqualizerScheme(editable, name, columns);
         }
      }
      return res;
   }

   /**
    * Always returns a list, which is empty for blank input; schemes that fail to decode are left
    * out.
    */
   public static List<EqualizerScheme> decode(String text) {
      List<EqualizerScheme> res = new ArrayList<>();
      if (Utils.isBlank(text)) {
         Log.e(TAG, "Can't decode schemas: input string is empty");
      } else {
         Log.d(TAG, "Decoding schemas from string: '" + text + "'");
         String[] parts = text.split(SCHEMAS_SEPARATOR);
         for (String part : parts) {
            EqualizerScheme scheme = decodeScheme(part);
            if (scheme != null) {
               res.add(scheme);
            }
         }
         Log.d(TAG, "Decoded " + res.size() + " schemas");
      }
      return res;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      EqualizerScheme scheme = (EqualizerScheme) o;

      // Column arrays are compared element by element, not by reference.
      return editable == scheme.editable &&
            (name != null ? name.equals(scheme.name) : scheme.name == null) &&
            Arrays.equals(columns, scheme.columns);

   }

   @Override
   public EqualizerScheme clone() {
      return new EqualizerScheme(editable,
                                 name,
                                 columns == null ? null : Arrays.copyOf(columns, columns.length));
   }
}
