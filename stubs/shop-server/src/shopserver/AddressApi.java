package shopserver;

/** Receiver address endpoints: list, view, save, delete. */
class AddressApi {

	static void register(ShopServer s) {
	}
}
