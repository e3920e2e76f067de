package com.zaldavio.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tracks named VarPar values of a symbolic math calculation and
 * records names that are referenced before they are registered.
 */

public class VarParRegistry {
	private int registeredCount = 0;
	private boolean verbose = true;
	private Hashtable entries;
	/*
	 * Names of unresolved parameters that are not in the registry yet.
	 * A name is removed once a resolved parameter with that name
	 * is registered.
	 */
	private Vector unregistered;

	public VarParRegistry() {
		entries = new Hashtable();
		unregistered = new Vector();
		registeredCount = 0;
	}
	
	/*
	 * register some symbolic string with its value as well as
	 * its bounds(lower/upper)
	 */
	private void register(VarPar var){
		String name;
		name = var.getName();
		if(verbose&&!name.equals(VarPar.anonymousName)){
			System.out.println("registering "+name+" ...");
		}
		if(!name.equals(VarPar.anonymousName)){
		if(var.isResolved()){
			if(entries.containsKey(name)){
				if(verbose){
					System.out.println("\""+name+"\" is overwritten.");
				}
			}
			/* A shallow copy of var is stored */
			entries.put(name, new VarPar(var));
			
			if(var.isIndependent()){
				// Only independent values are counted, so derived formulas do not raise the count.
				registeredCount++;
			}
			
			if(unregistered.contains(name)){
				unregistered.remove(name);
				if(verbose){
					System.out.println("\""+name+"\" has now been registered.");
				}
			}
			
		}else{ //unresolved variable, verify its existence
			if(entries.containsKey(name)){
				VarPar registered = (VarPar)entries.get(name);
				registered = new VarPar(registered);
				
				if(verbose){
					System.out.println("Unresolved \""+name+"\" finds a match in the registry.");
				}
			}else{
				// The same unresolved name can be added more than once; remove on registration
				// drops only one occurrence.
				unregistered.add(name);
				if(verbose){
					System.out.println("Marking \""+name+"\" being unregistered.");
				}
				
			}
			
		}
		}
	}
	
	private void printRegistered(boolean detail){
		System.out.println("****************** Registered Names *******************");
		for(Enumeration em = entries.keys(); em.hasMoreElements();){
			String name = (String) em.nextElement();
			if(detail){
				System.out.println(name+"=>"+((VarPar)entries.get(name)).toDetailString());
				}else{
				System.out.println(name+"=>"+((VarPar)entries.get(name)).formatValue());
				}
		}
	}
	
	private void printUnregistered(){
		// The null check also covers the empty list, which prints a message instead of a header.
		if(unregistered==null||unregistered.size()==0){
			System.out.println("Currently, there's no unregistered names.");
			return;
		}			
		System.out.println("****************** Unregistered Names *******************");
		for(int i=0;i<unregistered.size();i++){
			System.out.println((String)unregistered.elementAt(i));
		}
	}

	public static void main(String[] args) {
		VarParRegistry vpr = new VarParRegistry();

		//test an anonymous value
		String in = "165.8";
		VarPar var = VarPar.parse(in);
		vpr.register(var);

		//test a named parameter
		in = "c1~16.34";
		VarPar namedVar = VarPar.parse(in);
		vpr.register(namedVar);
		
		//test a parameter with lower and upper bounds
		in = "aa~2.0:5.0";
		var = VarPar.parse(in);
		vpr.register(var);

		//test a parameter with lower, nominal and upper values
		in = "bb~1.0:2.85:5.0";
		var = VarPar.parse(in);
		vpr.register(var);

		//print what have been registered
		vpr.printRegistered(true);
		
		vpr.printUnregistered();
		
		//test unresolved parameters
		in = "d1";
		var = VarPar.parse(in);
		vpr.register(var);

		in = "d2";
		var = VarPar.parse(in);
		vpr.register(var);
		
		vpr.printRegistered(true);

		vpr.printUnregistered();
		//now resolve d1 and d2
		in = "d1~2.0";
		VarPar var1 = VarPar.parse(in);
		vpr.register(var1);
		vpr.printRegistered(true);
		vpr.printUnregistered();
		
		in = "d2~5.0:8.0:10.0";
		VarPar var2 = VarPar.parse(in);
		vpr.register(var2);
		
		//now register formulas built from them
		VarPar var5 = VarPar.add(var1,var2);
		vpr.register(var5);
		vpr.register(VarPar.multiply(namedVar,var5));

		//print what have been registered
		vpr.printRegistered(false);
		
		vpr.printUnregistered();

	}
}
