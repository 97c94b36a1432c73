/*
 * Groups an achievement with one user's progress in it through three nested holders. Every class
 * here has getters only and no code here assigns a field, so an instance made with new keeps null
 * and 0 throughout.
 */
package com.quatador.stardrive.Data.Model;

/**
 * An achievement and the user's progress in it.
 */
public class BaselineAchievementListResponse {

    private UserAchievement userAchievement;
    private Achievement achievement;

    public UserAchievement getUserAchievement() {
        return userAchievement;
    }

    public Achievement getAchievement() {
        return achievement;
    }

    public static class UserAchievement {

        private String id;
        /**
         * A bare int with no bound applied here.
         */
        private int progress;

        public String getId() {
            return id;
        }

        public int getProgress() {
            return progress;
        }
    }

    public static class Achievement {

        private String id;
        private String achievementTypeId;
        private String categoryId;
        /**
         * The category comes both as an id and as a nested object; nothing here checks that they
         * match.
         */
        private Category category;
        private String description;
        private String tag;
        private String name;
        /**
         * Held as text, so comparing two values as strings puts "10" before "9" unless they are
         * parsed first.
         */
        private String orderNumber;

        public String getId() {
            return id;
        }

        public String getAchievementTypeId() {
            return achievementTypeId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public Category getCategory() {
            return category;
        }

        public String getDescription() {
            return description;
        }

        public String getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public String getOrderNumber() {
            return orderNumber;
        }
    }

    public static class Category {

        private String name;

        public String getName() {
            return name;
        }
    }
}
