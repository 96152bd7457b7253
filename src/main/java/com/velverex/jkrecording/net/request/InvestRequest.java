/*
 * A mutable request payload with two sections, basic details and tax details, each a nested static
 * bean that callers fill through setters. Its field names match the keys listed in the beans' own
 * comments. InvestResponse holds int professionDictId and taxIdentifierKindDictId with name
 * strings, but this side carries String professionKey and taxIdentifierKindDictKey, so a response
 * bean cannot be copied into it field for field. A section that is never set stays null, and unset
 * primitives keep their Java defaults.
 */
package com.velverex.jkrecording.net.request;

public class InvestRequest {

	private BasicInfoBean basicInfo;
	private TaxInfoBean taxInfo;

	public BasicInfoBean getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(BasicInfoBean basicInfo) {
		this.basicInfo = basicInfo;
	}

	public TaxInfoBean getTaxInfo() {
		return taxInfo;
	}

	public void setTaxInfo(TaxInfoBean taxInfo) {
		this.taxInfo = taxInfo;
	}

	/**
	 * The basic section has three boolean flags, each next to a String memo, plus address, email
	 * and professionKey; unlike the response bean, it has no completed flag.
	 */
	public static class BasicInfoBean {
		/**
		 * address : string benefited : true benefitedMemo : string controlled : true
		 * controlledMemo : string email : string hasBadCredit : true hasBadCreditMemo :
		 * string professionKey : string
		 */

		private String address;
		/**
		 * A new bean starts with this false, while InvestResponse's basic bean starts benefited at
		 * true, so a request built from scratch needs setBenefited(true) to carry true.
		 */
		private boolean benefited;
		/**
		 * Each memo is independent of its flag; nothing here clears a memo or requires one when
		 * the flag is false.
		 */
		private String benefitedMemo;
		private boolean controlled;
		private String controlledMemo;
		private String email;
		private boolean hasBadCredit;
		private String hasBadCreditMemo;
		/**
		 * A string key, where the response side exposes professionDictId and professionDictName
		 * instead.
		 */
		private String professionKey;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public boolean isBenefited() {
			return benefited;
		}

		public void setBenefited(boolean benefited) {
			this.benefited = benefited;
		}

		public String getBenefitedMemo() {
			return benefitedMemo;
		}

		public void setBenefitedMemo(String benefitedMemo) {
			this.benefitedMemo = benefitedMemo;
		}

		public boolean isControlled() {
			return controlled;
		}

		public void setControlled(boolean controlled) {
			this.controlled = controlled;
		}

		public String getControlledMemo() {
			return controlledMemo;
		}

		public void setControlledMemo(String controlledMemo) {
			this.controlledMemo = controlledMemo;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public boolean isHasBadCredit() {
			return hasBadCredit;
		}

		public void setHasBadCredit(boolean hasBadCredit) {
			this.hasBadCredit = hasBadCredit;
		}

		public String getHasBadCreditMemo() {
			return hasBadCreditMemo;
		}

		public void setHasBadCreditMemo(String hasBadCreditMemo) {
			this.hasBadCreditMemo = hasBadCreditMemo;
		}

		public String getProfessionKey() {
			return professionKey;
		}

		public void setProfessionKey(String professionKey) {
			this.professionKey = professionKey;
		}
	}

	/**
	 * The tax section matches the response's tax bean except that it has taxIdentifierKindDictKey
	 * in place of an id and name pair, and it has no completed flag.
	 */
	public static class TaxInfoBean {
		/**
		 * birthday : string birthplace : string familyName : string name : string
		 * residence : string taxIdentifier : string taxIdentifierKindDictKey : string
		 * taxIdentifierMemo : string taxKind : 0
		 */

		private String birthday;
		private String birthplace;
		private String familyName;
		private String name;
		private String residence;
		private String taxIdentifier;
		private String taxIdentifierKindDictKey;
		private String taxIdentifierMemo;
		/**
		 * An int, so a bean whose setTaxKind is never called carries 0.
		 */
		private int taxKind;

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getBirthplace() {
			return birthplace;
		}

		public void setBirthplace(String birthplace) {
			this.birthplace = birthplace;
		}

		public String getFamilyName() {
			return familyName;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getResidence() {
			return residence;
		}

		public void setResidence(String residence) {
			this.residence = residence;
		}

		public String getTaxIdentifier() {
			return taxIdentifier;
		}

		public void setTaxIdentifier(String taxIdentifier) {
			this.taxIdentifier = taxIdentifier;
		}

		public String getTaxIdentifierKindDictKey() {
			return taxIdentifierKindDictKey;
		}

		public void setTaxIdentifierKindDictKey(String taxIdentifierKindDictKey) {
			this.taxIdentifierKindDictKey = taxIdentifierKindDictKey;
		}

		public String getTaxIdentifierMemo() {
			return taxIdentifierMemo;
		}

		public void setTaxIdentifierMemo(String taxIdentifierMemo) {
			this.taxIdentifierMemo = taxIdentifierMemo;
		}

		public int getTaxKind() {
			return taxKind;
		}

		public void setTaxKind(int taxKind) {
			this.taxKind = taxKind;
		}
	}
}
