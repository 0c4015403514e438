/*
 * Keeps one app-wide list of introduction news articles. getNewsModel returns the live list, so
 * callers fill and read it directly.
 */
package drataren.workmates.introduction.store;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.introduction.model.NewsModel;

/**
 * Holds the news articles of the introduction screens.
 */
public class IntroductionStore {
    private static final IntroductionStore _instance = new IntroductionStore();

    /**
     * Created once and never replaced. Callers change only its contents.
     */
    private final List<NewsModel> _newsModels = new ArrayList<>();

    public static IntroductionStore instance() {
        return _instance;
    }

    public List<NewsModel> getNewsModel() {
        return _newsModels;
    }
}
