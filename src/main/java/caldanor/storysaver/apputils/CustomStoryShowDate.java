package caldanor.storysaver.apputils;

import caldanor.storysaver.appmodel.Story_setter;

import java.util.Comparator;

/**
 * Orders stories by date, oldest first (getDate holds epoch seconds). The grid shows the list
 * from its end, so this order shows the most recent first.
 */
public class CustomStoryShowDate implements Comparator<Story_setter> {
    @Override
    public int compare(Story_setter story1, Story_setter story2) {
        return Long.compare(Long.parseLong(story1.getGetDate()), Long.parseLong(story2.getGetDate()));
    }
}
