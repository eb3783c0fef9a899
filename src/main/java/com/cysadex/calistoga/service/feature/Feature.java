/*
 * Lists the product features; each constant keeps only its product code string, which
 * getProductCode returns to callers in the same package.
 */
package com.cysadex.calistoga.service.feature;

/*
 * Enum which represents the product features/entitlements, each with its product code.
 */
public enum Feature
{
    /**
     * Disables advertisements.
     */
    NO_ADS      (0, 0, "F001");

    private int              flags = 0;
    private String           productCode;

    Feature(int rateLevel, int listPriceResourceId, String productCode)
    {
        this.productCode = productCode;
    }

    final String getProductCode()
    {
        return this.productCode;
    }
}
