/*
 * The response counterpart of InvestRequest, wrapped in a ResultBean with the same two sections,
 * basic and tax details, reached through getters and setters. Both sections add a completed flag,
 * and the basic section adds idNumber, name, nationality and certificateType. Where the request
 * sends string keys, this side returns professionDictId and taxIdentifierKindDictId as ints
 * alongside name strings. The beans are plain holders: no method validates or derives values, or
 * copies them between sections.
 */
package com.velverex.jkrecording.net.response;

import com.velverex.jkrecording.base.BaseResponse;

public class InvestResponse extends BaseResponse {

	/**
	 * Private with accessors, unlike most responses in this package, whose result is a public
	 * field; it stays null until setResult runs, so getResult().getBasicInfo() needs a null check
	 * first.
	 */
	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}

	public static class ResultBean {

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
		 * Holds every field of InvestRequest.BasicInfoBean except professionKey, which is replaced
		 * by professionDictId and professionDictName.
		 */
		public static class BasicInfoBean {
			/**
			 * address : string benefited : true benefitedMemo : string certificateType : string controlled : true
			 * controlledMemo : string email : string hasBadCredit : true hasBadCreditMemo : string idNumber : string
			 * name : string nationality : string professionDictId : 0 professionDictName : string
			 */

			private String address;
			/**
			 * Starts true, unlike the other booleans in both invest beans, so a bean built by its
			 * constructor reports benefited until setBenefited(false) is called.
			 */
			private boolean benefited = true;
			private String benefitedMemo;
			private String certificateType;
			private boolean controlled;
			private String controlledMemo;
			private String email;
			private boolean hasBadCredit;
			private String hasBadCreditMemo;
			private String idNumber;
			private String name;
			private String nationality;
			/**
			 * An int, so an unset id reads 0; it pairs with professionDictName, and nothing here
			 * keeps the two in step.
			 */
			private int professionDictId;
			private String professionDictName;
			/**
			 * Not among the keys in the comment above and absent from the request bean, so it
			 * exists only on the response side and defaults to false.
			 */
			private boolean completed;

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

			public String getCertificateType() {
				return certificateType;
			}

			public void setCertificateType(String certificateType) {
				this.certificateType = certificateType;
			}


			public boolean isCompleted() {
				return completed;
			}

			public void setCompleted(boolean completed) {
				this.completed = completed;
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

			public String getIdNumber() {
				return idNumber;
			}

			public void setIdNumber(String idNumber) {
				this.idNumber = idNumber;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getNationality() {
				return nationality;
			}

			public void setNationality(String nationality) {
				this.nationality = nationality;
			}

			public int getProfessionDictId() {
				return professionDictId;
			}

			public void setProfessionDictId(int professionDictId) {
				this.professionDictId = professionDictId;
			}


			public String getProfessionDictName() {
				return professionDictName;
			}

			public void setProfessionDictName(String professionDictName) {
				this.professionDictName = professionDictName;
			}
		}

		/**
		 * Matches InvestRequest.TaxInfoBean except that taxIdentifierKindDictKey becomes
		 * taxIdentifierKindDictId plus taxIdentifierKindDictName, and a completed flag is added.
		 */
		public static class TaxInfoBean {
			/**
			 * birthday : string birthplace : string familyName : string name : string residence : string
			 * taxIdentifier : string taxIdentifierKindDictId : 0
			 * taxIdentifierKindDictName : string taxIdentifierMemo : string taxKind : 0
			 */

			private String birthday;
			private String birthplace;
			private String familyName;
			/**
			 * Separate from BasicInfoBean.name; each section keeps its own name, and nothing here
			 * syncs them.
			 */
			private String name;
			private String residence;
			private String taxIdentifier;
			/**
			 * An int id that reads 0 when unset; together with taxIdentifierKindDictName it stands
			 * where the request has a single string key.
			 */
			private int taxIdentifierKindDictId;
			private String taxIdentifierKindDictName;
			private String taxIdentifierMemo;
			/**
			 * An int like the request's taxKind, so the value can pass across unchanged.
			 */
			private int taxKind;
			/**
			 * Kept per section, so basic and tax details report completed independently of each
			 * other.
			 */
			private boolean completed;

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


			public boolean isCompleted() {
				return completed;
			}

			public void setCompleted(boolean completed) {
				this.completed = completed;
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

			public int getTaxIdentifierKindDictId() {
				return taxIdentifierKindDictId;
			}

			public void setTaxIdentifierKindDictId(int taxIdentifierKindDictId) {
				this.taxIdentifierKindDictId = taxIdentifierKindDictId;
			}


			public String getTaxIdentifierKindDictName() {
				return taxIdentifierKindDictName;
			}

			public void setTaxIdentifierKindDictName(String taxIdentifierKindDictName) {
				this.taxIdentifierKindDictName = taxIdentifierKindDictName;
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
}
