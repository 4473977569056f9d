package tr.com.jallenor.airmeter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 Ad removal purchase manager class.
 */
public class AdRemovalManager {
    private MainActivity mActivity;
    private BillingClient billingClient;
    private Button buyButton;
    private AlertDialog dialog;

    /**
     * Creative constructor.
     * @param activity activity indicating main activity.
     * @param billingClient billing client to be used.
     */
    public AdRemovalManager(MainActivity activity, BillingClient billingClient) {
        mActivity = activity;
        this.billingClient = billingClient;
    }

    /**
     * Checks item expiry. If the item is expired removes it so that it can be purchased again.
     * @param purchase purchase object to be used for getting item identifier when consuming.
     * @param displayLength indicating its length in milli seconds.
     */
    private void checkPurchaseExpiry(final Purchase purchase, final long displayLength) {
        // Checks item expiry.
        if (new Date().getTime() - purchase.getPurchaseTime() > displayLength) {
            // Expired
            // Remove the purchase from google play.
            consumePurchase(purchase);
        }
        else {
            // Purchase is valid yet. Disable ads.
            // This is for users who already purchased this product before.
            mActivity.disableAds();
            Log.i("ContentValues", purchase.getSku() + " item was purchases already");
        }
    }

    /**
     * Removes items from the inventory so that next time the user can buy that item again
     * to renew its subscription.
     * @param purchase purchase object to extract the purchase token to be used for consuming item.
     */
    private void consumePurchase(final Purchase purchase) {
        final ConsumeParams.Builder builder =  ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        final ConsumeParams consumeParams = builder.build();
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setAdFree(false);
                    showExpiredDialog();
                    Log.i("ContentValues", "CONSUMING SUCCESSFULL");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Processes a purchase. It checks the product id and passes to checkPurchaseExpiry to
     * consume the product if the subscription period is ended.
     * @param purchase purchase which is under process.
     */
    public void processPurchase(Purchase purchase) {
        long displayLength;
        if (purchase.getSku().equals("airmeter_three_months_ad_free")) {
            displayLength = 3L * 30L * 24L * 60L * 60L * 1000L;
        } else if (purchase.getSku().equals("airmeter_six_months_ad_free")) {
            displayLength = 6L * 30L * 24L * 60L * 60L * 1000L;
        } else if (purchase.getSku().equals("airmeter_one_year_ad_free")) {
            displayLength = 365L * 24L * 60L * 60L * 1000L;
        } else {
            return;
        }
        checkPurchaseExpiry(purchase, displayLength);
    }

    /**
     * Displays the purchase window.
     * @param product product id to be bought.
     */
    public void launchPurchaseFlow(String product){
        if (!billingClient.isReady()) {
            return;
        }

        if (product != null && !product.isEmpty()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(product);
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                    Log.e("ContentValues", "querySkuDetailsAsync " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            final BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
                            purchaseParams.setSkuDetails(skuDetails);

                            // Launch the billing dialog.
                            final BillingFlowParams flowParams = purchaseParams.build();
                            billingClient.launchBillingFlow(mActivity, flowParams);
                        }
                    }
                }
            });
        }
    }

    /**
     * Simply sets the flag to true in preferences indicating that this is ad free.
     * @param isAdFree if ads are removed.
     */
    public void setAdFree(boolean isAdFree) {
        SharedPreferences.Editor edit = mActivity.getSharedPreferences("com.tr.jallenor.airmeterprefs", Context.MODE_PRIVATE).edit();
        edit.putBoolean("IS_AD_FREE", isAdFree);
        edit.apply();
    }

    /**
     * Checks if ads are removed.
     * @return true if ad free.
     */
    public boolean isAdFree() {
        SharedPreferences preferences = mActivity.getSharedPreferences("com.tr.jallenor.airmeterprefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("IS_AD_FREE", false);
    }

    /**
     * Displays the expired dialog telling the user that the current subscription is expired.
     */
    public void showExpiredDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(mActivity.getResources().getString(R.string.ads_removal_dialog_title));
        dialog.setMessage(mActivity.getResources().getString(R.string.ads_removal_expired));
        dialog.setCancelable(true);

        // On pressing OK button.
        dialog.setPositiveButton(mActivity.getResources().getString(R.string.ads_removal_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss the dialog.
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }
    /**
     * Acknowledges the purchase and disables ads.
     * @param purchase purchase instance.
     */
    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                Log.i("ContentValues", "ACKNOWLEDGED");
                dialog.dismiss();
                setAdFree(true);
                mActivity.disableAds();
                showThanksDialog();
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            final AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
            params.setPurchaseToken(purchase.getPurchaseToken());
            final AcknowledgePurchaseParams ackPurchase = params.build();
            billingClient.acknowledgePurchase(ackPurchase, listener);
        }
    }

    /**
     * Alert dialog to show three options to be bought.
     */
    public void showRemoveAdsDialog() {
        try {
            // Show the window to buy the subscription.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.remove_ads, null);
            builder.setView(dialogView);
            builder.setTitle(mActivity.getResources().getString(R.string.ads_removal_dialog_title));

            final RadioGroup radioGroup = dialogView.findViewById(R.id.rdGroup);
            buyButton = dialogView.findViewById(R.id.buton1);

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String skuId = null;
                    try {
                        if (radioGroup.getCheckedRadioButtonId() == R.id.rdb1) {
                            // Three months subscription.
                            skuId = "airmeter_three_months_ad_free";
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.rdb2) {
                            // Six months subscription.
                            skuId = "airmeter_six_months_ad_free";
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.rdb3) {
                            // One year subscription.
                            skuId = "airmeter_one_year_ad_free";
                        }
                    } catch (Exception e) {
                    }

                    launchPurchaseFlow(skuId);
                }
            });

            builder.setNegativeButton(mActivity.getResources().getString(R.string.ads_removal_dialog_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // dismiss the dialog.
                            dialog.dismiss();
                        }
                    });

            dialog = builder.show();
        }
        catch (Exception e) {
            Log.e("ContentValues", e.getMessage());
        }
    }

    /**
     * Thanks dialog displayed when the purchase is handled.
     */
    public void showThanksDialog()
    {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(mActivity.getResources().getString(R.string.ads_removal_dialog_title));
        dialog.setMessage(mActivity.getResources().getString(R.string.ads_removal_dialog_text));
        dialog.setCancelable(true);

        // On pressing OK button.
        dialog.setPositiveButton(mActivity.getResources().getString(R.string.ads_removal_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss the dialog.
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }
}
