/*
 * Keeps the signed-in user's profile, points, favourites and related values in AlmacenamientoLocal
 * under fixed keys, with one getter and setter per value. cerrarSession deletes the user, points
 * and favourites keys but leaves "fuente" and "registration_id". When the stored value is null,
 * the id, fuente and point getters return "0", "", "0" and "0"; the other getters return whatever
 * the store gives.
 */
package s42.proyectos.mundialfutbolfree.lib;

import android.content.Context;

public class UsuarioCache {

	private Context context;
	private AlmacenamientoLocal cache;

	/**
	 * Each instance makes its own AlmacenamientoLocal from the given context.
	 */
	public UsuarioCache(Context _context) {
		context = _context;
		cache = new AlmacenamientoLocal(context);
	}

	public void cerrarSession() {
        cache.deleteKeyCache("userRPC_nombre");
		cache.deleteKeyCache("userRPC_email");
		cache.deleteKeyCache("userRPC_id");
        cache.deleteKeyCache("userRPC_idfacebook");
        cache.deleteKeyCache("userRPC_sexo");
		cache.deleteKeyCache("userRPC_cumpleanos");
		cache.deleteKeyCache("puntossemanales");
		cache.deleteKeyCache("puntostotales");
		cache.deleteKeyCache("favoritos");
	}

	public String getNombre() {
		String nombre = cache.getVariablePermanente("userRPC_nombre");

		return nombre;
	}

	public void setNombre(String nombre) {
		cache.setVariablePermanente("userRPC_nombre", nombre);
	}
	
	public String getEmail() {
		String email = cache.getVariablePermanente("userRPC_email");

		return email;
	}

	public void setEmail(String email) {
		cache.setVariablePermanente("userRPC_email", email);
	}

	public String getId() {
		String id = cache.getVariablePermanente("userRPC_id");
		if(id==null){id="0";}
		return id;
	}

	public void setId(String id) {
		cache.setVariablePermanente("userRPC_id", id);
	}

	public String getIdFacebook() {
		String id = cache.getVariablePermanente("userRPC_idfacebook");

		return id;
	}

	public void setIdFacebook(String id) {
		cache.setVariablePermanente("userRPC_idfacebook", id);
	}

	public String getSexo() {
		String sexo = cache.getVariablePermanente("userRPC_sexo");

		return sexo;
	}

	public void setSexo(String sexo) {
		cache.setVariablePermanente("userRPC_sexo", sexo);
	}

	public String getCumpleanos() {
		String cumpleanos = cache.getVariablePermanente("userRPC_cumpleanos");

		return cumpleanos;
	}

	public void setCumpleanos(String cumpleanos) {
		cache.setVariablePermanente("userRPC_cumpleanos", cumpleanos);
	}

	public String getFuente(){
		String fuente = cache.getVariablePermanente("fuente");

		if (fuente==null){
			fuente = "";
		}
		return fuente;
	}

	public void setFuente(String fuente) {
		cache.setVariablePermanente("fuente", fuente);
	}

	public String getPuntossemanales(){
		String puntossemanales = cache.getVariablePermanente("puntossemanales");
		if (puntossemanales==null){
			puntossemanales = "0";
		}
		return puntossemanales;
	}

	public void setPuntossemanales(String puntossemanales) {
		cache.setVariablePermanente("puntossemanales", puntossemanales);
	}

	public String getPuntostotales(){
		String puntostotales = cache.getVariablePermanente("puntostotales");
		if (puntostotales==null){
			puntostotales = "0";
		}
		return puntostotales;
	}

	public void setPuntostotales(String puntostotales) {
		cache.setVariablePermanente("puntostotales", puntostotales);
	}

	/**
	 * Read-only here: no method in this class writes "registration_id".
	 */
	public String getDeviceID() {
		String deviceid = cache.getVariablePermanente("registration_id");
		return deviceid;
	}
	
	public String getFavoritos() {
		String favoritos = cache.getVariablePermanente("favoritos");
		return favoritos;
	}

	public void setFavoritos(String favoritos) {
		cache.setVariablePermanente("favoritos", favoritos);
	}
}
