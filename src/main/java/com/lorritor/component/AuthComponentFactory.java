/*
 * Returns a new component for each call, one method per kind of step, so two steps never share an
 * instance.
 */
package com.lorritor.component;

/** The steps AuthBuilder.addFollow takes. */
public class AuthComponentFactory {

    public static OCRComponent getOcrComponent() {
        return new OCRComponent();
    }

    public static OCRBankComponent getOcrBankComponent() {
        return new OCRBankComponent();
    }

    public static OCRDriveComponent getOcrDriveComponent() {
        return new OCRDriveComponent();
    }

    public static OCRVehicleComponent getOcrVehicleComponent() {
        return new OCRVehicleComponent();
    }

    public static LivingComponent getLivingComponent() {
        return new LivingComponent();
    }

    public static CompareFaceComponent getCompareFaceComponent() {
        // The constructor of CompareFaceComponent is package-private, so code outside this package
        // has to get one from here.
        return new CompareFaceComponent();
    }
}
