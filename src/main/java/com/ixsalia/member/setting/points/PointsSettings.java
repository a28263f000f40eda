/*
 * Holds the points configuration edited on the settings screen: two switches, an integer ratio,
 * and a numerator/denominator pair that forms the points rule. The constructor sets defaults, and
 * loadFromDatabase overlays the values kept in AppConfiguration's shop settings. clone copies
 * every field and equals compares every field; together they let the presenter keep a saved
 * baseline and detect unsaved edits.
 */
package com.ixsalia.member.setting.points;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.member.setting.SettingEntity;

public class PointsSettings implements SettingEntity {
    private boolean integrationEnabled;
    private boolean creditPointsEnabled;
    private int ratioPoints;
    private double pointsNumerator;
    private double pointsDenominator;

    public PointsSettings() {
        // Defaults: ratio 100, rule 1/1, integration on, credit points off; the presenter also
        // uses these when loading fails.
        ratioPoints = 100;
        creditPointsEnabled = false;
        pointsNumerator = 1;
        pointsDenominator = 1;
        integrationEnabled = true;
    }

    /**
     * Reads each value from the shop settings holder; the rule pair's first element becomes the
     * numerator and the second becomes the denominator.
     */
    public static PointsSettings loadFromDatabase() {
        PointsSettings settings = new PointsSettings();
        settings.creditPointsEnabled = AppConfiguration.ShopSettingsHolder().isCreditPointsEnabled();
        settings.integrationEnabled = AppConfiguration.ShopSettingsHolder().isIntegrationEnabled();
        settings.ratioPoints = AppConfiguration.ShopSettingsHolder().getPointsRatio();
        settings.pointsDenominator = AppConfiguration.ShopSettingsHolder().getPointsRule().second;
        settings.pointsNumerator = AppConfiguration.ShopSettingsHolder().getPointsRule().first;
        return settings;
    }

    public void setRatioPoints(final int ratioPoints) {
        this.ratioPoints = ratioPoints;
    }

    public void setPointsNumerator(final double pointsNumerator) {
        this.pointsNumerator = pointsNumerator;
    }

    public double getPointsNumerator() {
        return pointsNumerator;
    }

    public int getRatioPoints() {
        return ratioPoints;
    }

    public boolean getIntegrationEnabled() {
        return integrationEnabled;
    }

    /**
     * Compares all five fields; PointsSettingPresenter.hasChanges relies on this to spot edits.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof PointsSettings)) {
            return false;
        }
        final PointsSettings other = (PointsSettings)obj;
        if((other.integrationEnabled != this.integrationEnabled)) {
            return false;
        }
        if((other.creditPointsEnabled != this.creditPointsEnabled)) {
            return false;
        }
        // The int ratio is widened to double before the bit comparison, and int to double is
        // exact, so two ratios compare equal exactly when their int values match.
        if(Double.doubleToLongBits(this.ratioPoints) != Double.doubleToLongBits(other.ratioPoints)) {
            return false;
        }
        // Plain == on doubles, so any difference in the parsed value, however small, counts as a
        // change.
        if(this.pointsNumerator != other.pointsNumerator) {
            return false;
        }
        if(this.pointsDenominator != other.pointsDenominator) {
            return false;
        }
        return true;
    }

    public boolean getCreditPointsEnabled() {
        return creditPointsEnabled;
    }

    public double getPointsDenominator() {
        return pointsDenominator;
    }

    @Override
    public PointsSettings clone() {
        // Starts from defaults and then overwrites all five primitive fields, so the copy shares
        // no state with this instance.
        PointsSettings settings = new PointsSettings();
        settings.ratioPoints = this.ratioPoints;
        settings.integrationEnabled = this.integrationEnabled;
        settings.creditPointsEnabled = this.creditPointsEnabled;
        settings.pointsDenominator = this.pointsDenominator;
        settings.pointsNumerator = this.pointsNumerator;
        return settings;
    }

    public void setCreditPointsEnabled(boolean b) {
        this.creditPointsEnabled = b;
    }

    public void setIntegrationEnabled(boolean integrationEnabled) {
        this.integrationEnabled = integrationEnabled;
    }

    public void setPointsDenominator(double pointsDenominator) {
        this.pointsDenominator = pointsDenominator;
    }
}
