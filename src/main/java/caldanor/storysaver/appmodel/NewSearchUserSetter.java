package caldanor.storysaver.appmodel;

/**
 * A user found by the user search, with FavPrefSetter's members.
 */
public class NewSearchUserSetter extends FavPrefSetter {
}
