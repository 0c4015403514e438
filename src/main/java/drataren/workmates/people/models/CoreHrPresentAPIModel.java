package drataren.workmates.people.models;

import java.io.Serializable;

/**
 * The answer of the core HR check (Directory/iscorehrpresent); the app reads only that it came.
 */
public class CoreHrPresentAPIModel implements Serializable {
}
