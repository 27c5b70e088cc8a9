/*
 * Plain device type identified by a key, with optional name and vendor; two types are equal when
 * their keys are equal.
 */
package com.bellazo.common.device;

public class DeviceType implements IDeviceType
{
	protected Object key;
	protected String name;
	protected String vendor;

	public DeviceType(Object key)
	{
		this(key,null,null);
	}

	public DeviceType(Object key, String name)
	{
		this(key,name,null);
	}
	
	public DeviceType(Object key, String name, String vendor)
	{
		this.key = key;
		this.name = name;
		this.vendor = vendor;
	}


	@Override
	public Object getKey(){	return key;	}

	@Override
	public String getName(){	return name;	}

	@Override
	public String getVendor()
	{
		return vendor;
	}

	@Override
	public int hashCode(){
		return key.hashCode();
	}

	@Override
	public boolean equals(Object o){
		boolean equals = false;
		if (o instanceof IDeviceType)
		{
			IDeviceType dt = (IDeviceType) o;
			// Any IDeviceType with an equal key counts as equal, in line with hashCode on the key;
			// other objects fall back to identity.
			equals = dt.getKey().equals(key);
		}else{
			equals = super.equals(o);
		}
		return equals;
	}

}
