package caldanor.storysaver.apputils;

import caldanor.storysaver.appmodel.NewSearchUserSetter;

import java.util.Comparator;

/**
 * Orders found users A to Z by user name, ignoring case.
 */
public class CustomCoparatorSearchUserByName implements Comparator<NewSearchUserSetter> {
    @Override
    public int compare(NewSearchUserSetter user1, NewSearchUserSetter user2) {
        return user1.getUserName().compareToIgnoreCase(user2.getUserName());
    }
}
