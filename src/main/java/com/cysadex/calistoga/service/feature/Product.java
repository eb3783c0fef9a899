/*
 * Lists the purchasable products, each tying a store product ID and a short code to the feature
 * levels it grants. fromProductId and fromCode map those strings back to a constant, returning
 * null when none matches. The constructor stores only id, code and grants, so descriptionRes,
 * defaultValue and consumable keep their field initializers.
 */
package com.cysadex.calistoga.service.feature;

import com.alrodor.client.R;

public enum Product {

    /**
     * Grants Feature.NO_ADS at level 10000; any level above zero turns ads off.
     */
    NO_ADS      (0, R.string.inapp_desc_no_ad, 0, true, "com.alrodor.ad_removal", "P001",
            new FeatureEntry[] {new FeatureEntry(Feature.NO_ADS, 10000)});

	private String productId;
	private String code;
    private int descriptionRes = R.string.inapp_desc_no_ad;
    private int defaultValue = 0;
    private boolean consumable = true;
    private FeatureEntry[] grants;

    Product(int index,
            int descriptionRes,
            int defaultValue,
            boolean consumable,
            String id,
            String code,
            FeatureEntry[] grants) {
        this.productId = id;
        this.code = code;
        this.grants = grants;
    }

	static Product fromProductId(String id) {
		for (Product p : Product.values()) {
			if (p.productId.equals(id)) {
				return p;
			}
		}
		return null;
	}

    static Product fromCode(String code) {
        for (Product p : Product.values()) {
            if (p.code.equals(code)) {
                return p;
            }
        }
        return null;
    }

    public final int getDescriptionRes() {
        return descriptionRes;
    }


    final FeatureEntry[] getGrants() {
        return grants;
    }

    public final String getCode() {
        return code;
    }

    public final boolean isConsumable() {
        return consumable;
    }

    public final String getProductId() {
        return productId;
    }
}
