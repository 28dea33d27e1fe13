package com.pelnovel.traveller.bean;

/**
 * Insurance rates: a trip of more than levelJudgeDays days takes the level-two rate; aboard* for trips abroad.
 */
public class Settings {

    int levelJudgeDays;
    double insurance;
    double insuranceLevelTwo;
    int aboardLevelJudgeDays;
    double aboardInsurance;
    double aboardInsuranceLevelTwo;

    public double getAboardInsurance() {
        return aboardInsurance;
    }

    public double getAboardInsuranceLevelTwo() {
        return aboardInsuranceLevelTwo;
    }

    public int getAboardLevelJudgeDays() {
        return aboardLevelJudgeDays;
    }

    public double getInsurance() {
        return insurance;
    }

    public double getInsuranceLevelTwo() {
        return insuranceLevelTwo;
    }

    public int getLevelJudgeDays() {
        return levelJudgeDays;
    }
}
