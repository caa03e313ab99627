package vo;

public class ManageAreaBean {
	private int status;
	private int addressID;
	private int id;
	private String consignee;
	private String phone;
	private String province;
	private String city;
	private String district;
	private String address;
	public int getStatus() {
		return status;
	}
	public int getAddressID() {
		return addressID;
	}
	public int getId() {
		return id;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getPhone() {
		return phone;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getDistrict() {
		return district;
	}
	public String getAddress() {
		return address;
	}
}
