package caldanor.storysaver.apputils;

import caldanor.storysaver.appmodel.FavStorySetter;

import java.util.Comparator;

/**
 * Orders favourite users A to Z by full name, or by user name where the full name is empty,
 * ignoring case.
 */
public class CustomCoparatorFavuser implements Comparator<FavStorySetter> {
    @Override
    public int compare(FavStorySetter user1, FavStorySetter user2) {
        return shownName(user1).compareToIgnoreCase(shownName(user2));
    }

    private static String shownName(FavStorySetter user) {
        String name = user.getUserFullName();
        if (name == null || name.isEmpty())
            name = user.getUserName();
        return name == null ? "" : name;
    }
}
