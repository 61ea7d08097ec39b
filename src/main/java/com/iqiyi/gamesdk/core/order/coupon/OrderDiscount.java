/*
 * Works out what one parent charge point costs by choosing between a selected voucher, a quota
 * deduction or no deduction, and keeps discount, payable and state in step with that choice.
 * Callers set amount, parent, coupons, coupon and quota, then call recalculate or reapply, because
 * nothing recomputes by itself. updateState uses up the applied voucher or quota and chooses
 * again, while applyRateDiscount overwrites discount and payable from the parent's ratio without
 * changing state.
 */
package com.iqiyi.gamesdk.core.order.coupon;

import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.Voucher;
import com.iqiyi.gamesdk.core.order.rules.LimitBase;
import com.iqiyi.gamesdk.core.order.rules.Quota;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**针对每个计费点实施抵扣的对象.
 *按父计费点对象计算实际扣费金额.
 * <p class="note">注意：
 *此对象的属性变更后，应主动调用重算函数。
 */
public class OrderDiscount {
	/**该抵扣适用的父计费点对象.
	 */
	Category parent;
	/**所对应的计费点列表.
	 */
	List<Category> children=new ArrayList<Category>();
	/**当前选中的代金券.
	 */
    Voucher coupon;
    /**可用的代金券列表.
     */
    List<Voucher> coupons = new ArrayList<Voucher>();
    Quota quota;
    
    Map<String,LimitBase> limits = new HashMap<String,LimitBase>();

	int amount;
	int discount;
	int payable;
	int state = 0;

	boolean manualMode = false;

	public List<Voucher> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Voucher> coupons) {
		this.coupons = coupons;
	}

	public List<Category> getChildren() {
		return children;
	}

	public void setChildren(List<Category> children) {
		this.children = children;
	}

	public int getDiscount() {
		return discount;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPayable() {
		return payable;
	}

	public Map<String, LimitBase> getLimits() {
		return limits;
	}

	/**取得当前模式.
	 *0为无抵扣模式，1为代金券模式，2为限额抵扣模式，3为放弃抵扣.
	 * @return 表达模式的数值
	 */
	public int getState() {
		return state;
	}

	/**设置抵扣计算模式.
	 * 只能为0，1，2或3数字。
	 *@see #getState()
	 * @param state 模式值
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**返回适用于此统一计算规则的计费点对象.
	 * @return 计费点
	 */
	public Category getParent() {
		return parent;
	}

	public void setParent(Category parent) {
		this.parent = parent;
	}


	
	public Voucher getCoupon() {
		return coupon;
	}
	
	public void setCoupon(Voucher coupon) {
		this.coupon = coupon;
	}
	

	public Quota getQuota() {
		return quota;
	}

	public void setQuota(Quota quota) {
		this.quota = quota;
	}

	/**设置手动模式.
	 * @param manualMode 是否手动模式
	 * @see #isManualMode()
	 */
	public void setManualMode(boolean manualMode) {
		this.manualMode = manualMode;
	}
	
	public boolean isManualMode() {
		return manualMode;
	}
	
	/**重新选择抵扣模式并计算对应的抵扣金额.
	 * 抵扣模式按先券后额的顺序选择，都不可用时不抵扣。
	 */
	public void recalculate(){
		if(canUseCoupon(parent)){
			state = 1;
			// The face value is parsed from a string and capped at amount: face value 500 against
			// amount 300 gives discount 300 and payable 0.
			discount = Math.min(Integer.valueOf(coupon.getFaceValue()), amount);
			payable = amount - discount;
		}else if(canUseQuotaLimit(parent)){
			state = 2;
			// Integer division: limit 1000 and period 300 give 3, so with amount 10 the discount
			// is 3 and payable is 7.
			discount = Math.min(quota.getLimit()/quota.getPeriod(), amount);
			payable = amount - discount;
		}else{
			state = 0;
			discount = 0;
			payable = amount;
		}
	}

	/**
	 * Keeps the current state while it is still valid; state 3 keeps a zero discount only while
	 * some deduction is still possible, and every other case falls back to recalculate.
	 */
	public void reapply(){
		if(state==1&&canUseCoupon(parent)){
			discount = Math.min(Integer.valueOf(coupon.getFaceValue()), amount);
			payable = amount - discount;
		}else if(state==2&&canUseQuotaLimit(parent)){
			discount = Math.min(quota.getLimit()/quota.getPeriod(), amount);
			payable = amount - discount;
		}else if(state==3&&(canUseCoupon(parent)||canUseQuotaLimit(parent))){
			discount = 0;
			payable = amount;
		}else{
			recalculate();
		}

	}

	public void applyRateDiscount(){
		if(parent==null){
			return;
		}

		if(parent.getRatio()<1){
			// Going through Float.toString and BigDecimal subtracts the printed decimals: ratio
			// 0.8 and amount 1000 give r 0.2, discount 200 and payable 800, with any fraction
			// truncated by the cast.
			BigDecimal bA = new BigDecimal(Float.toString(1));
			BigDecimal bB = new BigDecimal(Float.toString(parent.getRatio()));
			float r = bA.subtract(bB).floatValue();
			discount = (int) (r*amount);
			payable = amount - discount;
		}
	}
	
	/**确证是否具备代金券抵扣权限.
	 * @param w 计费点对象
	 * @return 是否可用
	 */
	public boolean hasCoupons(Category w){
		return (w!=null&&w.getQuantity()==1&& getCoupons()!=null&&getCoupons().size() > 0);
	}
	
	/**确证当前的代金券是否可使用.
	 * @param w 计费点对象
	 * @return 是否可用
	 */
	public boolean canUseCoupon(Category w){
		return hasCoupons(w)&& coupon != null;
	}

	/**确证是否具备限额抵扣权限.
	 * @param w 计费点对象
	 * @return 是否具备
	 */
	public boolean canUseQuota(Category w){
		return (w!=null&&w.getLimit()==1&&quota!=null);
	}

	/**确证限额是否可用于抵扣.
	 * @param w 计费点对象
	 * @return 是否可用
	 */
	public boolean canUseQuotaLimit(Category w){
		// A quota that has already been enabled counts as used up, and limit must be no smaller
		// than period.
		return canUseQuota(w) && !quota.isEnabled() && quota.getLimit()>=quota.getPeriod();
	}

	/**选取第一张未冻结且满足使用门槛的代金券，没有则清空当前代金券.
	 */
	public void selectCoupon(){
		for (Voucher u : getCoupons()) {
			// Frozen "1" marks a used voucher and is skipped, as is any voucher whose threshold is
			// above amount; list order decides which qualifying voucher wins.
			if(u!=null&&u.getFrozen().equals("0")&&Integer.valueOf(u.getLimitMoney()) <= getAmount()){
				setCoupon(u);
				return;
			}
		}
		setCoupon((Voucher) null);
	}

	/**将当前代金券或限额标记为已使用，并更新抵扣选择和计算.
	 */
	public void updateState(){
		if(getState()==1){
			Voucher c = getCoupon();
			if(c != null){
				c.setFrozen("1");
			}
			selectCoupon();
			reapply();
		}else if(getState()==2){
			if(quota!=null){
				// Enabling the quota makes canUseQuotaLimit false, so reapply falls through to
				// recalculate, which may switch to a voucher or to no discount.
				quota.setEnabled(true);
			}
			reapply();
		}
	}
}
