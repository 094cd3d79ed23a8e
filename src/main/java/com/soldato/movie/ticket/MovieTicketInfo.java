/*
 * Holds one movie ticket as parsed from JSON. It has the top-level ticket fields (ids, price, seat
 * coordinates, payment and status values, token, timestamps) and a data object that nests the
 * show, its area and venue, and the user. Every scalar is kept as a String, so callers parse
 * numbers themselves, as the activities do for seats and movie_id. The list screen reads the show
 * name, area name, date and times plus the price and seats. The detail screen also reads the token
 * and the user's uid for the QR code dialog.
 */
package com.soldato.movie.ticket;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;

public class MovieTicketInfo {
	String used;
	String token;
	String show_id;
	String ticket_status;
	String create_time;
	String price;
	String refund;
	/**
	 * Seat column and row as 0-based numeric strings. The list shows each plus one.
	 */
	String seat_x;
	String seat_y;
	String pay_status;
	String order_id;
	String id;
	String update_time;
	/**
	 * Maps the JSON key "data". It nests the show and the user.
	 */
	@SerializedName("data") MovieTicketData data;
	String status;
	
	public MovieTicketData getData() {
		return data;
	}

	/**
	 * Extends SoldatoHttpResponse and carries the show and the user. The detail screen reads
	 * user.uid from here, not from the show's own user.
	 */
	public class MovieTicketData extends SoldatoHttpResponse{
		MovieShowData show;
		MovieUser user;
		public MovieShowData getShow() {
			return show;
		}
		public void setShow(MovieShowData show) {
			this.show = show;
		}
		public void setUser(MovieUser user) {
			this.user = user;
		}
		
		public MovieUser getUser(){
			return user;
		}
	}
	
	/**
	 * Show details. The list joins date, start_time and end_time for display, and the detail
	 * screen parses movie_id to an int.
	 */
	public class MovieShowData{
		@SerializedName("area") MovieArea area;
		@SerializedName("user") MovieUser user;
		String name,date,end_time,movie_id,sign_end_time,sign_start_time,start_time;
		public void setArea(MovieArea area) {
			this.area = area;
		}
		public void setUser(MovieUser user) {
			this.user = user;
		}
		public MovieArea getArea() {
			return area;
		}
		public MovieUser getUser() {
			return user;
		}
		public String getName() {
			return name;
		}
		public String getDate() {
			return date;
		}
		public String getEnd_time() {
			return end_time;
		}
		public String getMovie_id() {
			return movie_id;
		}
		public String getSign_end_time() {
			return sign_end_time;
		}
		public String getSign_start_time() {
			return sign_start_time;
		}
		public String getStart_time() {
			return start_time;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public void setMovie_id(String movie_id) {
			this.movie_id = movie_id;
		}
		public void setSign_end_time(String sign_end_time) {
			this.sign_end_time = sign_end_time;
		}
		public void setSign_start_time(String sign_start_time) {
			this.sign_start_time = sign_start_time;
		}
		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}
	}
	
	/**
	 * Venue with a cover and a name, reached through MovieArea.venue.
	 */
	public class MovieVenue{
		String cover;
		String name;
		public void setCover(String cover) {
			this.cover = cover;
		}
		public String getCover() {
			return cover;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Its name is what both screens show as the ticket's place.
	 */
	public class MovieArea{
		String name;
		@SerializedName("venue") MovieVenue venue;
		public MovieVenue getVenue() {
			return venue;
		}
		public void setVenue(MovieVenue venue) {
			this.venue = venue;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Ticket holder. Only uid is read in the activities shown.
	 */
	public class MovieUser{
		String real_name;
		String mobile;
		String uid;
		String student_number;
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public void setReal_name(String real_name) {
			this.real_name = real_name;
		}
		public void setStudent_number(String student_number) {
			this.student_number = student_number;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getMobile() {
			return mobile;
		}
		public String getReal_name() {
			return real_name;
		}
		public String getStudent_number() {
			return student_number;
		}
		public String getUid() {
			return uid;
		}
	}
	
	public String getCreate_time() {
		return create_time;
	}

	public String getId() {
		return id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getPrice() {
		return price;
	}

	public String getRefund() {
		return refund;
	}

	public String getSeat_x() {
		return seat_x;
	}

	public String getSeat_y() {
		return seat_y;
	}

	public String getShow_id() {
		return show_id;
	}

	public String getTicket_status() {
		return ticket_status;
	}

	public String getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getUsed() {
		return used;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setData(MovieTicketData data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	public void setSeat_x(String seat_x) {
		this.seat_x = seat_x;
	}

	public void setSeat_y(String seat_y) {
		this.seat_y = seat_y;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTicket_status(String ticket_status) {
		this.ticket_status = ticket_status;
	}

	public void setToken(String token) {
		// Null becomes an empty string. Gson fills fields by reflection without calling setters,
		// so a token that was parsed can still be null.
		if(token==null)this.token="";
		else this.token = token;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setUsed(String used) {
		this.used = used;
	}
	
}
