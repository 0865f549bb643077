/*
 * Reads the install's tracking UUID and numeric seed from the private "track_id" preferences,
 * creating and saving each one when it is absent. The values go into static fields, which hold
 * them only after an instance has been constructed. A seed below 1000, including the stored
 * default 0, counts as absent.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

/** The install's track id (a UUID) and seed (a number of at least 4 digits), kept in preferences. */
public final class TrackIdSource {
    public static UUID trackId;
    public static long seed;

    public TrackIdSource(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("track_id", Context.MODE_PRIVATE);
        String id = prefs.getString("trackId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("trackId", id).apply();
        }
        trackId = UUID.fromString(id);
        seed = prefs.getLong("seed", 0L);
        if (seed < 1000L) {
            // nextDouble is in [0, 1), so the seed lands in 1000 to 9,999,999,999; for example,
            // 0.5 gives 4,999,999,500 + 1000 = 5,000,000,500.
            seed = 1000L + (long) (new Random().nextDouble() * 9_999_999_000L);
            prefs.edit().putLong("seed", seed).apply();
        }
    }
}
