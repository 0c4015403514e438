/*
 * Builds a short display label for a list of people, using first names and collapsing longer lists
 * into a count.
 */
package drataren.workmates.kudos.business;

import java.util.List;

import drataren.workmates.people.models.People;

public class KudosHelper {
    public static String getMemberText(List<People> members) {
        StringBuilder sb = new StringBuilder();
        // A null list is treated the same as an empty one and gives the fixed text.
        int size = members != null ? members.size() : 0;
        if (size == 0) {
            sb.append("No people");
        } else if (size == 1) {
            People m1 = members.get(0);
            // A single member is shown by short name, while two or more are shown by first names
            // only.
            sb.append(m1.getShortName());
        } else if (size == 2) {
            People m1 = members.get(0);
            People m2 = members.get(1);

            String name1 = m1.firstName;
            String name2 = m2.firstName;

            sb.append(name1).append(" and ").append(name2);
        } else {
            People m1 = members.get(0);
            People m2 = members.get(1);
            People m3 = members.get(2);

            String name1 = m1.firstName;
            String name2 = m2.firstName;
            String name3 = "";
            if (size == 3) {
                name3 = m3.firstName;
            } else if (size > 3) {
                // The first two people are named and the rest are counted, so five members give
                // "A, B and 3 others".
                name3 = (size - 2) + " others";
            }

            sb.append(name1).append(", ").append(name2).append(" and ").append(name3);
        }
        return sb.toString();
    }
}
