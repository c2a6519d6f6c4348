package com.veldevo.undeadfactory.billing.manager;

/**
 * <pre>
 * 購入種別を表す列挙型です.
 * </pre>
 *
 */
public enum PurchaseType {
  /** 消耗型 */
  Consumable,
  
  /** 定期課金 */
  Subscription };
