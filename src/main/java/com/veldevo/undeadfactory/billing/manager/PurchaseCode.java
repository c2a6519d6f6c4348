/*
 * Lists purchase states, each with a fixed integer code. fromCode scans values() and returns
 * UNKNOWN for an unmatched code, so fromCode(7) gives UNKNOWN.
 * BillingManager.getSubscriptionItemState produces only PURCHASED, PENDING or UNKNOWN.
 */
package com.veldevo.undeadfactory.billing.manager;

/**
 * <pre>
 * 購入状態情報を表す列挙型です.
 * </pre>
 *
 */
public enum PurchaseCode {
	/** 購入済（定期課金の有効中も含む）*/
	PURCHASED( 0 ),
	/** キャンセル済 */
	CANCELED( 1 ),
	/** 払い戻し済 */
	REFUNDED( 2 ),
	/** （定期課金の）有効期限切れ */
	EXPIRED( 3 ),
	/**  決済待ち */
	PENDING( 4 ),
	/** 不明 */
	UNKNOWN( -1 );

  private final int code;

  private PurchaseCode( final int code ) {
    this.code = code;
  }
  
  public int getCode() { return this.code; }

  public static PurchaseCode fromCode( final int code ) {
    for ( PurchaseCode purchaseCode : values() ) {
      if ( purchaseCode.getCode() == code ) {
        return purchaseCode;
      }
    }
    // This fallback also covers -1 itself, because UNKNOWN's own code is -1.
    return UNKNOWN;
  }
}
