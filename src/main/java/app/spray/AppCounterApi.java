package app.spray;

import d.M;

/**
 * The path is relative to the base URL, which must end in "/".
 */
public interface AppCounterApi {
    @f.b.l("apicounter/apicounterinsert")
    f.b_2<Object> insertCounter(@f.b.a_2 M apiRequestModel);
}
