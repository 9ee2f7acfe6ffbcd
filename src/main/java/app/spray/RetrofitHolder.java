package app.spray;

import f.G;

/**
 * Shared across calls. It stays null until the first successful sendAppCounter.
 */
public class RetrofitHolder {
    public static G retrofit = null;
}
