/*
 * Holds the one shared Retrofit instance, which stays null until sendAppCounter first builds it.
 */
package app.spray;

import retrofit2.Retrofit;

public class RetrofitHolder {
    public static Retrofit retrofit = null;
}
