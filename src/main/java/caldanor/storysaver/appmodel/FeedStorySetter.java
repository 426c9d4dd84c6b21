package caldanor.storysaver.appmodel;

/**
 * A user of the home list. SharedPreference stores these with Gson under the key that
 * FavSharedPreference uses for FavPrefSetter, so it has FavPrefSetter's fields.
 */
public class FeedStorySetter extends FavPrefSetter {
}
